package com.evvero.shat.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.evvero.shat.R;
import com.evvero.shat.adapters.NearbyAdapter;
import com.evvero.shat.adapters.PreviewAdapter;
import com.evvero.shat.adapters.SettingAdapter;
import com.evvero.shat.base.DialogActivity;
import com.evvero.shat.model.Product;
import com.evvero.shat.options.Option;
import com.evvero.shat.options.PreviewerLists;
import com.evvero.shat.preference.Cogwheel;
import com.evvero.shat.preference.Preferences;
import com.evvero.shat.utils.Coiner;
import com.evvero.shat.utils.KeyboardUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

/**
 * Builds the user-facing dialogs (invisibility payment, nearby list, settings, credits, avatar
 * effect, shop, generic prompt) and changes DialogActivity state and Cogwheel preferences.
 */
public class UserDialogHelper {

    // Activity
    private DialogActivity activity;

    public UserDialogHelper(DialogActivity activity) {
        this.activity = activity;
    }

    /**
     *
     * Creates the invisibility dialog
     * Uses okan to pay 15 okan for invisibility if user has enough money
     *
     * @param cogwheel to save the new okan amount
     */
    public void showPayInvisibility(final Cogwheel cogwheel) {

        // Get item cost
        final long item_cost = 15L;

        // Create dialog
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_prompt);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Init component
        ImageButton pay = (ImageButton) dialog.findViewById(R.id.prompt_ok_button);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_clear_button);
        TextView message = (TextView) dialog.findViewById(R.id.prompt_message);

        // Set message
        message.setText(activity.getString(R.string.invisibility_payment, item_cost));

        // Click listener
        pay.setOnClickListener(new View.OnClickListener() {
            // Costs 15 okan. With no stored balance the read falls back to 50, which covers the
            // cost.
            @Override
            public void onClick(View v) {

                // Check if user has enough okan
                long holding = cogwheel.get("okan", 50L);
                // A balance exactly equal to the cost is enough, e.g. 15 held passes.
                if(holding >= item_cost) {

                    // Close and perform transaction
                    dialog.dismiss();
                    long newBalance = Coiner.remainCoin(holding, item_cost);

                    // The new balance is saved before unpublish is called.
                    cogwheel.save("okan", newBalance);

                    // Set view to invisible
                    activity.unpublish();
                } else {

                    // Not enough okan
                    dialog.dismiss();
                    AppMsg.cancelAll();
                    // On too little okan nothing is saved and unpublish is not called.
                    AppMsg.makeText(activity,
                            activity.getString(R.string.profile_edit_creation_page_insufficient),
                            new AppMsg.Style(3000, R.color.colorCloud)).show();
                }
            }
        });

        // Cancel
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Show
        dialog.show();
    }

    /**
     *
     * Creates the list of nearby characters
     *
     * @param isNeedSend whether selecting a character sends a message to it
     */
    public void showNearbyDialog(final boolean isNeedSend) {

        // Create dialog
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_near);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Make sure keyboard is gone
        KeyboardUtil.hideSoftKeyboard(activity);

        // Get all the views
        final RecyclerView recyclerNearby = (RecyclerView) dialog.findViewById(R.id.recyclerNearby);
        final ImageView empty_image = (ImageView) dialog.findViewById(R.id.empty_icon);
        final TextView empty_text = (TextView) dialog.findViewById(R.id.empty_title);

        // Click listener for nearby preloaded character
        activity.nearbyAdapter.setSelectionListener(new NearbyAdapter.ItemSelectListener() {
            @Override
            public void onClick(com.evvero.shat.model.Character person) {

                // Start a message with the selected character
                if(isNeedSend) {

                    // Close
                    dialog.dismiss();

                    // Send message
                    activity.sendMessage(person);
                }
            }

            // The adapter calls onZero to switch this dialog to the empty state when it runs out
            // of items.
            @Override
            public void onZero() {
                empty_image.setVisibility(View.VISIBLE);
                empty_text.setVisibility(View.VISIBLE);
                recyclerNearby.setVisibility(View.GONE);
            }
        });
        recyclerNearby.setHasFixedSize(true);

        // The recycler view FOR nearby people
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerNearby.setLayoutManager(layoutManager);
        recyclerNearby.setAdapter(activity.nearbyAdapter);

        // Cancel button clicked
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_select_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Check if adapter is empty
        if(activity.nearbyAdapter.getItemCount() == 0) {
            empty_image.setVisibility(View.VISIBLE);
            empty_text.setVisibility(View.VISIBLE);
            recyclerNearby.setVisibility(View.GONE);
        }

        // Display
        dialog.show();
    }

    /**
     *
     * Creates the user setting dialog
     *
     * @param cogwheel so user can toggle certain options (effects)
     */
    public void showSettingDialog(final Cogwheel cogwheel) {

        // Create dialog
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_setting);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Get recycler view
        RecyclerView recyclerSetting = (RecyclerView) dialog.findViewById(R.id.recycler_setting);
        recyclerSetting.setHasFixedSize(true);

        // Initialize recycler view
        RecyclerView.LayoutManager settingLM = new LinearLayoutManager(activity.getApplicationContext());
        recyclerSetting.setLayoutManager(settingLM);
        recyclerSetting.setItemAnimator(new DefaultItemAnimator());

        // Initialize the adapter
        recyclerSetting.setAdapter(new SettingAdapter(activity, Option.createSettingOptions(activity))
                .setOnSettingItemClickListener(new SettingAdapter.OnSettingItemClickListener() {
                    @Override
                    public void onClick(int position) {

                        // Check which row did user click
                        switch (position) {

                            case 0:
                                // NOOP
                                break;

                            // Settings closes before credits opens, so the two are never stacked.
                            case 1:

                                // Close this and open new
                                dialog.dismiss();

                                // Show credits dialog
                                showCreditsDialog();
                                break;

                            default:
                                break;
                        }
                    }

                    @Override
                    public void onToggle(int position, boolean isEnabled) {
                        // Check which row did user click
                        switch (position) {

                            // The ANIMATION_ENABLED flag is saved before the effect is destroyed or
                            // re-created to match it.
                            case 0:

                                // Effect settings
                                cogwheel.save(Preferences.ANIMATION_ENABLED, isEnabled);
                                activity.animationEnable = isEnabled;

                                // Re-initialize effect
                                if(!isEnabled) {
                                    activity.destroyEffect();
                                } else {
                                    activity.initEffect();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }));

        // Select/Cancel
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_select_close);

        // Click listener
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Show dialog
        dialog.show();
    }

    /**
     *
     * Creates the credit dialog
     */
    public void showCreditsDialog() {

        // Create dialog with holder view
        final DialogPlus dialogPlus = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.dialog_generic))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(R.color.transparent)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                    }
                })
                .create();

        // Bootstrap view
        View view = dialogPlus.getHolderView();
        TextView header = (TextView) view.findViewById(R.id.title);
        header.setText(R.string.credit_title);
        TextView content = (TextView) view.findViewById(R.id.descript);
        content.setText(R.string.credit_content);

        // Get ok button
        ImageButton cancel = (ImageButton) view.findViewById(R.id.prompt_select_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlus.dismiss();
            }
        });

        // Show
        dialogPlus.show();
    }

    /**
     *
     * Creates the avatar effect list dialog
     *
     * @param cogwheel to save the new effect selected
     */
    public void showAvatarEffectDialog(final Cogwheel cogwheel) {

        // Set selection from preferences
        activity.selection = cogwheel.get(Preferences.ROOM_EFFECT, 0);

        // Create dialog
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_avatar_effect);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Get buttons
        ImageButton select = (ImageButton) dialog.findViewById(R.id.prompt_select_button);
        ImageButton close = (ImageButton) dialog.findViewById(R.id.prompt_select_close);

        // Get recycler view
        RecyclerView recyclerAvatarEffect = (RecyclerView) dialog.findViewById(R.id.recycler_avatar_effect);

        // Initialize recycler view
        RecyclerView.LayoutManager avatarLM = new LinearLayoutManager(activity.getApplicationContext());
        recyclerAvatarEffect.setLayoutManager(avatarLM);
        recyclerAvatarEffect.setItemAnimator(new DefaultItemAnimator());

        // Initialize the adapter
        recyclerAvatarEffect.setAdapter(new PreviewAdapter(activity, PreviewerLists.getAvatarEffects(activity, activity.selection))
                .setOnSelectListener(new PreviewAdapter.OnItemSelectListener() {
                    // The running effect is cancelled before the new one starts, so only one
                    // preview plays at a time.
                    @Override
                    public void onClick(int id) {

                        // Remove any current effects in the activity
                        if(activity.effect != null) {
                            activity.effect.cancel();
                        }

                        // Set effect and preload
                        activity.callEffect(id);
                        // Only the preview changes here; the choice is saved only by the select
                        // button.
                        activity.selection = id;
                    }
                }));

        // Click listener
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save the selected effect
                cogwheel.save(Preferences.ROOM_EFFECT, activity.selection);
                dialog.dismiss();
            }
        });

        // Cancel
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Dismiss listener to reset the shown effect
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            // This runs on every dismissal (select, close, or back), so the activity's effect is
            // always re-initialized after the preview.
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Drop the preview, then re-initialize the saved effect (none with animations off)
                activity.destroyEffect();
                activity.initEffect();
            }
        });

        // Show
        dialog.show();
    }

    /**
     *
     * Creates the transactional shop dialog
     * Buying okan (100/500/1000)
     */
    public void showShopDialog() {

        // Create dialog
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_recharge);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Make sure keyboard is gone
        KeyboardUtil.hideSoftKeyboard(activity);

        // Get all the views
        Button buy_100 = (Button) dialog.findViewById(R.id.buy_100);
        Button buy_500 = (Button) dialog.findViewById(R.id.buy_500);
        Button buy_1000 = (Button) dialog.findViewById(R.id.buy_1000);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_select_close);

        // Products are only purchasable when all 3 are loaded
        if(activity.products.size() != 3) {

            // Tell the user the item can't be purchased
            buy_100.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.service_msg_billing_unpurchasable),
                            new AppMsg.Style(3000, R.color.colorCloud)).show();
                }
            });

            // Tell the user the item can't be purchased
            buy_500.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.service_msg_billing_unpurchasable),
                            new AppMsg.Style(3000, R.color.colorCloud)).show();
                }
            });

            // Tell the user the item can't be purchased
            buy_1000.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.service_msg_billing_unpurchasable),
                            new AppMsg.Style(3000, R.color.colorCloud)).show();
                }
            });
        } else {

            // Map all products
            for(Product item : activity.products) {

                // Match the product id
                if(item.is("d_zio.1")) {
                    // The price text comes from the product itself, not from the layout.
                    buy_100.setText(item.getStringPrice());
                    buy_100.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before the purchase starts, and the id passed in
                            // must be the same one matched above.
                            dialog.dismiss();
                            activity.startPurchaseItem("d_zio.1");
                        }
                    });
                } else if(item.is("d_z1o.5")) {
                    buy_500.setText(item.getStringPrice());
                    buy_500.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            activity.startPurchaseItem("d_z1o.5");
                        }
                    });
                } else if(item.is("d_zlo.01")) {
                    buy_1000.setText(item.getStringPrice());
                    buy_1000.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            activity.startPurchaseItem("d_zlo.01");
                        }
                    });
                }
            }
        }

        // Cancel button clicked
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Display
        dialog.show();
    }

    /**
     *
     * Creates the paying dialog
     * Shows a message with optional payment and cancel buttons
     *
     * @param content the content of this dialog
     * @param hasPay boolean to determine whether to show payment button
     * @param hasCancel boolean to determine whether to show cancel button
     */
    public void showPayDialog(String content, boolean hasPay, boolean hasCancel) {

        // Create dialog
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_prompt);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Init component
        ImageButton pay = (ImageButton) dialog.findViewById(R.id.prompt_ok_button);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_clear_button);
        TextView message = (TextView) dialog.findViewById(R.id.prompt_message);

        // Set message
        message.setText(content);

        // Set whether to show the payment option
        if(!hasPay) {
            // This only hides the pay button; no click handler is attached to it in this method.
            pay.setVisibility(View.GONE);
        }

        // Set whether to show cancel button
        if(!hasCancel) {
            // A hidden cancel button gets no listener, because it cannot be tapped.
            cancel.setVisibility(View.GONE);
        } else {

            // Click listener
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // Show
        dialog.show();
    }
}
