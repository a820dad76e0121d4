/*
 * Builds the dialogs reached from the more-options bottom sheet: the sheet itself with a profile
 * summary and option list, a scent picker, an invite launcher and a help popup. Each dialog reads
 * from and calls back into the DialogActivity it was built with. It uses the activity's helper
 * fields to open further dialogs, and its publish and listener to send. The option list is a small
 * page machine whose current page lives in the activity's currentMorePage, so a click's meaning
 * depends on both the row position and that page.
 */
package com.evvero.shat.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evvero.shat.R;
import com.evvero.shat.adapters.OptionAdapter;
import com.evvero.shat.adapters.ScentGridAdapter;
import com.evvero.shat.base.BaseActivity;
import com.evvero.shat.base.DialogActivity;
import com.evvero.shat.model.Message;
import com.evvero.shat.model.Profile;
import com.evvero.shat.model.Scent;
import com.evvero.shat.options.Option;
import com.evvero.shat.preference.Cogwheel;
import com.evvero.shat.preference.Preferences;
import com.evvero.shat.preference.handlers.CharacterHandler;
import com.evvero.shat.utils.Expert;
import com.evvero.shat.utils.KeyboardUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

public class GeneralDialogHelper {

    /**
     * The owner activity supplies the context for every dialog and the sibling helpers that the
     * menu hands off to.
     */
    private DialogActivity activity;

    public GeneralDialogHelper(DialogActivity activity) {
        this.activity = activity;
    }

    public void showMoreDialog(final Cogwheel cogwheel) {
        // Bottom-anchored, cancelable sheet on a transparent background; its dialog_more content
        // is fetched below through getHolderView.
        final DialogPlus dialogPlus = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.dialog_more))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                    }
                })
                .create();

        View view = dialogPlus.getHolderView();

        // Adds a 300 ms fade when the avatar image is set.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(activity.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setFadeDuration(300)
                .build();

        SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.icon);
        avatar.setHierarchy(hierarchy);
        avatar.setImageDrawable(Profile.getDrawable(activity, cogwheel.get(Preferences.CHARACTER_AVATAR, 0)));

        TextView name = (TextView) view.findViewById(R.id.message_title);
        name.setText(cogwheel.get(Preferences.CHARACTER_NAME, ""));

        TextView level = (TextView) view.findViewById(R.id.display_level);
        // Level defaults to 1 and coins to 50 when nothing is stored; the coin value is read as a
        // long under the key okan.
        level.setText(String.format(activity.getString(R.string.profile_level), cogwheel.get(Preferences.USER_LEVEL, 1)));

        TextView coins = (TextView) view.findViewById(R.id.display_coin);
        coins.setText(String.format(activity.getString(R.string.profile_coin), cogwheel.get("okan", 50L)));

        ImageButton shop = (ImageButton) view.findViewById(R.id.shop_button);
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlus.dismiss();
                // Dismissing before opening the shop keeps the two sheets from stacking.
                activity.userDialogHelper.showShopDialog();
            }
        });

        // The RecyclerView's own size does not depend on its adapter contents, so it can skip
        // relayout when the list changes.
        final RecyclerView recyclerOption = (RecyclerView) view.findViewById(R.id.recycler_options);
        recyclerOption.setHasFixedSize(true);

        RecyclerView.LayoutManager optionLm = new LinearLayoutManager(activity.getApplicationContext());
        recyclerOption.setLayoutManager(optionLm);
        recyclerOption.setItemAnimator(new DefaultItemAnimator());

        // Starts with the main rows from Option.createOptions.
        final OptionAdapter optionAdapter = new OptionAdapter(Option.createOptions(activity));
        optionAdapter.setItemClickListener(new OptionAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Pages are 0 main, 1 profile and 5 share. Row 0 and row 2 on page 0 swap the list
                // in place and change page without closing; for example, row 2 then row 1 lands on
                // page 5 and opens the scent dialog. Every other matched case dismisses the sheet
                // before handing off, except the invite.
                switch (position) {
                    case 0:
                        if (activity.currentMorePage == 0) {
                            // refreshList swaps rows inside the same adapter, so this click
                            // listener stays attached.
                            optionAdapter.refreshList(Option.createProfileOptions(activity));
                            activity.currentMorePage = 1;
                        } else if (activity.currentMorePage == 1) {
                            dialogPlus.dismiss();
                            activity.startProfileEdit();
                        } else if (activity.currentMorePage == 5) {
                            dialogPlus.dismiss();
                            activity.shareDialogHelper.showShareDialog(cogwheel);
                        }
                        break;
                    case 1:
                        if (activity.currentMorePage == 0) {
                            dialogPlus.dismiss();
                            activity.shareDialogHelper.showBookDialog();
                        } else if (activity.currentMorePage == 1) {
                            dialogPlus.dismiss();
                            activity.userDialogHelper.showAvatarEffectDialog(cogwheel);
                        } else if (activity.currentMorePage == 5) {
                            dialogPlus.dismiss();
                            showScentDialog(cogwheel);
                        }
                        break;
                    case 2:
                        if (activity.currentMorePage == 0) {
                            optionAdapter.refreshList(Option.createShareOptions(activity));
                            activity.currentMorePage = 5;
                        } else if (activity.currentMorePage == 1) {
                            dialogPlus.dismiss();
                            activity.userDialogHelper.showPayInvisibility(cogwheel);
                        } else if (activity.currentMorePage == 5) {
                            dialogPlus.dismiss();
                            activity.userDialogHelper.showNearbyDialog(false);
                        }
                        break;
                    case 3:
                        if (activity.currentMorePage == 0) {
                            // The invite launches while the sheet stays open; its result returns
                            // to the activity under INVITE_REQUEST.
                            sendInvite();
                        } else if (activity.currentMorePage == 1) {
                            // On the profile page, row 3 only closes the sheet.
                            dialogPlus.dismiss();
                        }
                        break;
                    case 4:
                        // Row 4 acts only on the main page; any other position or page combination
                        // falls through with no effect.
                        if (activity.currentMorePage == 0) {
                            dialogPlus.dismiss();
                            activity.userDialogHelper.showSettingDialog(cogwheel);
                        }
                        break;
                }
            }
        });
        recyclerOption.setAdapter(optionAdapter);

        // Show exp bar
        RoundCornerProgressBar expbar = (RoundCornerProgressBar) view.findViewById(R.id.exp_bar);
        // The bar is filled from Expert.getExpFractionated over the same preferences.
        expbar.setProgress(Expert.getExpFractionated(cogwheel));

        dialogPlus.show();
    }

    protected void showScentDialog(final Cogwheel cogwheel) {
        // A plain Dialog with no title bar and a transparent window, so the layout's own
        // background shows.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_scent);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Hides the soft keyboard so it does not cover the popup.
        KeyboardUtil.hideSoftKeyboard(activity);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_scent);
        recyclerView.setHasFixedSize(true);

        // Five scents per row.
        RecyclerView.LayoutManager gridLM = new GridLayoutManager(activity, 5);
        recyclerView.setLayoutManager(gridLM);
        recyclerView.setAdapter(new ScentGridAdapter(activity, Scent.getAdapter())
                .setListener(new ScentGridAdapter.OnScentClickListener() {
                    @Override
                    public void onClick(int scent) {
                        // A chosen scent becomes its own Message, published and echoed to the
                        // activity listener the same way a text send is, so the listener must
                        // already be set.
                        Message message = new Message(CharacterHandler.getUserCharacter(cogwheel), scent);
                        activity.publish(message.getUnparsed());
                        activity.listener.onAdd(message);

                        // Closes only after sending; the close button below dismisses without
                        // sending.
                        dialog.dismiss();
                    }
                }));

        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_select_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageButton help = (ImageButton) dialog.findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help popup opens on top of the scent dialog, which stays open.
                showHelpDialog(R.string.help_scent_title, R.string.help_scent_description);
            }
        });

        dialog.show();
    }

    protected void sendInvite() {
        // Builds a Google app-invite intent with a title, message, image and button text.
        Intent intent = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.invite_title))
                .setMessage(activity.getString(R.string.invite_message))
                .setCustomImage(Uri.parse("http://images.example/shat_invite.png"))
                .setCallToActionText("Start Shat")
                .build();

        activity.startActivityForResult(intent, BaseActivity.INVITE_REQUEST);
    }

    /**
     * Takes string resource ids rather than text, and uses the same untitled, transparent style as
     * the scent dialog.
     */
    protected void showHelpDialog(@StringRes int title, @StringRes int desc) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_help);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        KeyboardUtil.hideSoftKeyboard(activity);

        final TextView title_view = (TextView) dialog.findViewById(R.id.title);
        final TextView descript_view = (TextView) dialog.findViewById(R.id.descript);
        title_view.setText(title);
        descript_view.setText(desc);

        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_select_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
