/*
 * Builds the chain of dialogs a DialogActivity uses to share something. showShareDialog records
 * the chosen Message.Type on the activity, then hands off to the gallery picker, the system
 * contact picker, the personal-card flow or the link flow. The link and card flows leave their
 * payload as a string in activity.tempMessageHolder and end in showRecipientDialog, which either
 * sends it or hands over to the activity's private or nearby dialog helpers. The card flow shows
 * three slots in a ViewFlipper and tracks the visible slot in activity.card_selector and its kind
 * in activity.selector_state. Card edits go through activity.realm transactions, and unlocking a
 * slot spends the value stored under "okan" in the Cogwheel and raises the count stored under
 * "unlala".
 */
package com.evvero.shat.dialogs;

import android.app.Dialog;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.devspark.appmsg.AppMsg;
import com.evvero.shat.R;
import com.evvero.shat.adapters.BookAdapter;
import com.evvero.shat.adapters.SocialAdapter;
import com.evvero.shat.base.DialogActivity;
import com.evvero.shat.model.Message;
import com.evvero.shat.model.Profile;
import com.evvero.shat.options.SocialEntry;
import com.evvero.shat.preference.Cogwheel;
import com.evvero.shat.preference.handlers.CharacterHandler;
import com.evvero.shat.realm.Card;
import com.evvero.shat.utils.Coiner;
import com.evvero.shat.utils.KeyboardUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Holds no state of its own besides the activity. Each show method builds a fresh dialog and wires
 * its listeners, so calling one twice shows two separate dialogs.
 */
public class ShareDialogHelper {

    /**
     * The owning activity. It is the Context for every dialog and also the shared store for values
     * passed between dialogs: tempMessageHolder, selectedMessageType, card_selector and
     * selector_state. It also provides realm and the other dialog helpers.
     */
    private DialogActivity activity;

    public ShareDialogHelper(DialogActivity activity) {
        this.activity = activity;
    }

    /**
     * Last step of the link and card flows. Callers in this class set activity.tempMessageHolder
     * just before calling it, and this dialog itself only chooses a destination.
     */
    public void showRecipientDialog() {

        final Dialog dialog = new Dialog(activity);
        // Removing the title and making the window background transparent means only the layout's
        // own views are drawn, without the default dialog frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_recipient_selection);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Hides the soft keyboard before the dialog appears, so it does not stay open over the
        // choices.
        KeyboardUtil.hideSoftKeyboard(activity);

        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_select_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        RelativeLayout select_left;
        RelativeLayout select_right;

        final ViewFlipper viewFlipper;

        viewFlipper = (ViewFlipper) dialog.findViewById(R.id.view_flipper);
        // The flipper advances on its own every FLIP_ANIM_INTERVAL. setAutoStart makes it begin
        // once attached to a window, and startFlipping after show starts it explicitly as well.
        viewFlipper.setFlipInterval(DialogActivity.FLIP_ANIM_INTERVAL);
        viewFlipper.setAutoStart(true);
        Animation in = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
        viewFlipper.setInAnimation(in);
        Animation out = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right);
        viewFlipper.setOutAnimation(out);

        select_left = (RelativeLayout) dialog.findViewById(R.id.selection_left);
        select_right = (RelativeLayout) dialog.findViewById(R.id.selection_right);
        select_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual step stops the automatic cycle; otherwise the next timed flip would
                // move away from the page the user just chose.
                viewFlipper.showPrevious();
                viewFlipper.stopFlipping();
            }
        });
        select_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.showNext();
                viewFlipper.stopFlipping();
            }
        });

        CardView everyone = (CardView) dialog.findViewById(R.id.card_everyone);
        CardView secret = (CardView) dialog.findViewById(R.id.card_protected);
        CardView someone = (CardView) dialog.findViewById(R.id.card_someone);

        // Everyone is the only option that sends from here. The protected and someone options
        // dismiss this dialog and open further selection dialogs through the activity's helpers,
        // passing true.
        everyone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.sendMessage(false, false);
            }
        });
        secret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.privateDialogHelper.showPrivateDialog(true);
            }
        });
        someone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.userDialogHelper.showNearbyDialog(true);
            }
        });

        // Help opens without dismissing this dialog, so the selection is still there after the
        // help is read.
        dialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.generalDialogHelper.showHelpDialog(R.string.help_recipient_title, R.string.help_recipient_description);
            }
        });

        dialog.show();
        // startFlipping runs after show, so the timer starts with the dialog on screen.
        viewFlipper.startFlipping();
    }

    /**
     * Collects one URL for TYPE_SHARE_LINK. On a valid entry it stores the text in
     * activity.tempMessageHolder and moves on to showRecipientDialog.
     */
    public void showLinkDialog() {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_link_selection);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        KeyboardUtil.hideSoftKeyboard(activity);

        final EditText link = (EditText) dialog.findViewById(R.id.link_input);

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Pre-fills the field from the clipboard only when all three hold: there is a primary
        // clip, it is described as plain text, and its first item parses as an absolute URI (one
        // with a scheme part). Any other clipboard content leaves the field empty.
        if (clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                && Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString()).isAbsolute()) {
            link.setText(clipboard.getPrimaryClip().getItemAt(0).getText());
        }

        ImageButton select = (ImageButton) dialog.findViewById(R.id.prompt_select_okay);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_select_close);

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs in order: empty text first, then a URI that is not absolute.
                // Each failure cancels any AppMsg on screen, shows one new message and keeps the
                // dialog open. A bare host name with no scheme fails the second check.
                if (link.getText().toString().isEmpty()) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.select_link_empty),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                } else if (!Uri.parse(link.getText().toString()).isAbsolute()) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.invalid_link_entered),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                } else {
                    // The raw text is stored unchanged; nothing trims or normalises it before the
                    // recipient step.
                    activity.tempMessageHolder = link.getText().toString();
                    dialog.dismiss();
                    showRecipientDialog();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.generalDialogHelper.showHelpDialog(R.string.help_link_title, R.string.help_link_description);
            }
        });

        dialog.show();
    }

    /**
     * Entry point of the share flow. Each option records selectedMessageType on the activity
     * before dismissing, so a later result from the gallery, contact picker, card or link can be
     * matched to the chosen kind. The cogwheel is only passed on to the card flow.
     */
    public void showShareDialog(final Cogwheel cogwheel) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_selection);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        KeyboardUtil.hideSoftKeyboard(activity);

        RelativeLayout select_left;
        RelativeLayout select_right;

        final ViewFlipper viewFlipper;

        viewFlipper = (ViewFlipper) dialog.findViewById(R.id.view_flipper);
        viewFlipper.setFlipInterval(DialogActivity.FLIP_ANIM_INTERVAL);
        viewFlipper.setAutoStart(true);
        Animation in = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
        viewFlipper.setInAnimation(in);
        Animation out = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right);
        viewFlipper.setOutAnimation(out);

        select_left = (RelativeLayout) dialog.findViewById(R.id.selection_left);
        select_right = (RelativeLayout) dialog.findViewById(R.id.selection_right);
        select_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.showPrevious();
                viewFlipper.stopFlipping();
            }
        });
        select_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.showNext();
                viewFlipper.stopFlipping();
            }
        });

        // Contact and card both set TYPE_SHARE_CARD. They differ only in where the card comes
        // from: the system contacts or the user's own saved cards.
        CardView photo = (CardView) dialog.findViewById(R.id.card_photo);
        CardView contact = (CardView) dialog.findViewById(R.id.card_contact);
        CardView card = (CardView) dialog.findViewById(R.id.card_card);
        CardView link = (CardView) dialog.findViewById(R.id.card_link);

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectedMessageType = Message.Type.TYPE_SHARE_IMAGE;
                dialog.dismiss();
                // pickFromGallery belongs to the activity, so the picked image comes back through
                // the activity and not through this helper.
                activity.pickFromGallery();
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectedMessageType = Message.Type.TYPE_SHARE_CARD;
                dialog.dismiss();

                // ACTION_PICK on the Contacts content URI lets the user choose a single contact
                // from the system contacts provider.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // The activity's result handling must check for CONTACT_PICKER_RESULT to receive the
                // picked contact.
                activity.startActivityForResult(contactPickerIntent, DialogActivity.CONTACT_PICKER_RESULT);
            }
        });
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectedMessageType = Message.Type.TYPE_SHARE_CARD;
                dialog.dismiss();
                showCardDialog(cogwheel);
            }
        });
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.selectedMessageType = Message.Type.TYPE_SHARE_LINK;
                dialog.dismiss();
                showLinkDialog();
            }
        });

        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_select_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.generalDialogHelper.showHelpDialog(R.string.help_share_title, R.string.help_share_description);
            }
        });

        dialog.show();
        viewFlipper.startFlipping();
    }

    public void showBookDialog() {

        // Uses the R.style.AppTheme theme instead of the default dialog theme used by the other
        // dialogs here. It lists every card returned by activity.getAllCards.
        final Dialog dialog = new Dialog(activity, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_book);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recycler_book);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        RealmResults<Card> results = activity.getAllCards();
        final BookAdapter adapter = new BookAdapter(activity, results);
        recyclerView.setAdapter(adapter);

        // RealmResults is live, so the adapter is told to redraw whenever the underlying cards
        // change while the list is open, for example after a card is added or deleted.
        results.addChangeListener(new RealmChangeListener<RealmResults<Card>>() {
            @Override
            public void onChange(RealmResults<Card> element) {
                adapter.notifyDataSetChanged();
            }
        });

        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_select_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Bottom sheet for creating or editing the personal card in slot. With isEditMode the stored
     * card at slot is updated in place and the fields are pre-filled; otherwise a new Card is
     * built and stored through activity.saveCard. isNeedSend decides whether the recipient dialog
     * follows a successful save.
     */
    public void showNewCardDialog(final Cogwheel cogwheel, final long slot, final boolean isNeedSend, final boolean isEditMode) {

        // DialogPlus builds a cancelable bottom sheet with a transparent content background. Its
        // views are found through getHolderView rather than through a Dialog.
        final DialogPlus dialogPlus = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.dialog_create_card))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(R.color.transparent)
                .create();

        View view = dialogPlus.getHolderView();

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_creation);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty social list. In edit mode that list is replaced further
        // down, once the slot is known to hold a card.
        final SocialAdapter adapter = new SocialAdapter(activity, new ArrayList<SocialEntry>());
        adapter.startEditMode();
        recyclerView.setAdapter(adapter);

        final ViewFlipper viewFlipper;

        // This flipper has no auto-flip. add_social_button flips forward and every social-type
        // button flips back, so the entry list and the type picker alternate.
        viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        Animation in = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
        viewFlipper.setInAnimation(in);
        Animation out = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right);
        viewFlipper.setOutAnimation(out);

        view.findViewById(R.id.add_social_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.showNext();
            }
        });
        view.findViewById(R.id.social_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each social button passes its own fixed type code to both containsType and
                // SocialEntry; the twitter button uses 3 and linkedin uses 4. A repeat press for a
                // type already present shows create_card_social_exist instead of adding. New
                // entries are added with a null value. Either way the list scrolls to its last
                // item, whose position is never negative here because a rejected press means an
                // entry already exists.
                if (adapter.containsType(0)) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.create_card_social_exist),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                } else {
                    adapter.add(new SocialEntry(0, null));
                }
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                viewFlipper.showPrevious();
            }
        });
        view.findViewById(R.id.social_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.containsType(1)) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.create_card_social_exist),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                } else {
                    adapter.add(new SocialEntry(1, null));
                }
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                viewFlipper.showPrevious();
            }
        });
        view.findViewById(R.id.social_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.containsType(2)) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.create_card_social_exist),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                } else {
                    adapter.add(new SocialEntry(2, null));
                }
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                viewFlipper.showPrevious();
            }
        });
        view.findViewById(R.id.social_linkedin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.containsType(4)) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.create_card_social_exist),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                } else {
                    adapter.add(new SocialEntry(4, null));
                }
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                viewFlipper.showPrevious();
            }
        });
        view.findViewById(R.id.social_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.containsType(3)) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.create_card_social_exist),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                } else {
                    adapter.add(new SocialEntry(3, null));
                }
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                viewFlipper.showPrevious();
            }
        });

        final EditText name = (EditText) view.findViewById(R.id.input_name);
        final EditText role = (EditText) view.findViewById(R.id.input_job);
        final EditText org = (EditText) view.findViewById(R.id.input_org);

        // setInputType replaces whatever input type the layout gave these fields, so name, role
        // and organisation always capitalise each word.
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        role.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        org.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        ImageButton cancel = (ImageButton) view.findViewById(R.id.prompt_select_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPlus.dismiss();
            }
        });
        ImageButton select = (ImageButton) view.findViewById(R.id.prompt_select_okay);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; role and organisation may be left empty.
                if (name.getText().toString().isEmpty()) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.create_card_name_empty),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                } else {
                    String entry_role = role.getText().toString();
                    String entry_org = org.getText().toString();

                    // An empty role or organisation is stored as null rather than as an empty
                    // string. The null checks in the pre-fill code below and in manageExistCard
                    // expect this.
                    if (entry_role.isEmpty()) entry_role = null;
                    if (entry_org.isEmpty()) entry_org = null;

                    // Edit mode changes the managed card returned by getPersonalCard(slot) inside
                    // a Realm write transaction, since changing a managed object outside one
                    // throws. The avatar is refreshed from the user's current character in both
                    // branches, so editing a card also updates its avatar.
                    if (isEditMode) {
                        final Card card = activity.getPersonalCard(slot);
                        activity.realm.beginTransaction();
                        card.realmSet$isOwn(true);
                        card.realmSet$name(name.getText().toString());
                        card.realmSet$jobTitle(entry_role);
                        card.realmSet$organization(entry_org);
                        card.realmSet$avatar(CharacterHandler.getUserCharacter(cogwheel).avatar);
                        card.setSocial(adapter.getList());
                        activity.realm.commitTransaction();
                    } else {
                        // A new Card is not yet managed by Realm, so it is filled outside any
                        // transaction and then handed to activity.saveCard to be stored in slot.
                        final Card card = new Card();
                        card.realmSet$isOwn(true);
                        card.realmSet$name(name.getText().toString());
                        card.realmSet$jobTitle(entry_role);
                        card.realmSet$organization(entry_org);
                        card.realmSet$avatar(CharacterHandler.getUserCharacter(cogwheel).avatar);
                        card.setSocial(adapter.getList());

                        activity.saveCard(slot, card);
                    }

                    // The payload is read back through getPersonalCard(slot) after the write. In
                    // both branches it therefore comes from the stored card rather than from the
                    // local object.
                    activity.tempMessageHolder = Card.convertSocialToString(activity.getPersonalCard(slot));

                    dialogPlus.dismiss();

                    // Both callers in this class, the add slot and the edit action, pass
                    // isNeedSend true, so a save from either goes straight on to choosing
                    // recipients.
                    if (isNeedSend) showRecipientDialog();
                }
            }
        });

        // Pre-fill runs only when editing and slot is within the saved personal cards, so an edit
        // request for a slot with no card shows an empty form instead of reading past the end. It
        // runs after the listeners are set but before show, so the sheet opens already filled.
        if (isEditMode && slot < activity.getPersonalCards().size()) {
            name.setText(activity.getPersonalCard(slot).realmGet$name());
            if (activity.getPersonalCard(slot).realmGet$jobTitle() != null) {
                role.setText(activity.getPersonalCard(slot).realmGet$jobTitle());
            }
            if (activity.getPersonalCard(slot).realmGet$organization() != null) {
                org.setText(activity.getPersonalCard(slot).realmGet$organization());
            }
            // Replaces the empty list created above with the entries returned by adaptSocials for
            // this card.
            adapter.setList(activity.getPersonalCard(slot).adaptSocials());
        }

        view.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.generalDialogHelper.showHelpDialog(R.string.help_create_card_title, R.string.help_create_card_description);
            }
        });

        dialogPlus.show();
    }

    /**
     * Lets the user pick one of three personal card slots to share. The number of usable slots
     * comes from the count stored under "unlala", with 1 passed as the fallback to get. Each slot
     * page is built by manageExistCard, manageAddCard or manageLockCard. Confirming proceeds only
     * when the visible slot holds an existing card.
     */
    public void showCardDialog(final Cogwheel cogwheel) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_card);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        KeyboardUtil.hideSoftKeyboard(activity);

        RelativeLayout select_left;
        RelativeLayout select_right;
        final LinearLayout card_options;

        final ViewFlipper viewFlipper;

        viewFlipper = (ViewFlipper) dialog.findViewById(R.id.view_flipper);
        Animation in = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
        viewFlipper.setInAnimation(in);
        Animation out = AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right);
        viewFlipper.setOutAnimation(out);

        select_left = (RelativeLayout) dialog.findViewById(R.id.selection_left);
        select_right = (RelativeLayout) dialog.findViewById(R.id.selection_right);
        card_options = (LinearLayout) dialog.findViewById(R.id.card_options);

        // The flipper shows its first child, slot 0, each time this dialog is built, so the index
        // is reset to match.
        activity.card_selector = 0;

        select_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.showPrevious();

                // The state is worked out from the page that just became visible. A visible
                // card_view means an existing card (manageExistCard leaves it as inflated). A
                // visible card_empty_add means an add slot. Anything else is a locked slot. The
                // confirm button acts on this value.
                if (viewFlipper.getCurrentView().findViewById(R.id.card_view).getVisibility() == View.VISIBLE) {
                    activity.selector_state = DialogActivity.CARD_STATE_NORMAL;
                } else if (viewFlipper.getCurrentView().findViewById(R.id.card_empty_add).getVisibility() == View.VISIBLE) {
                    activity.selector_state = DialogActivity.CARD_STATE_ADD;
                } else {
                    activity.selector_state = DialogActivity.CARD_STATE_LOCK;
                }

                // The options panel is a single view shared by all pages. It is closed on every
                // switch and must be reopened from the newly shown card.
                if (card_options.getVisibility() == View.VISIBLE) {
                    card_options.setVisibility(View.GONE);
                }

                // Wraps the index downward within 0..2. Java's % keeps the sign of the dividend,
                // so from 0 the remainder is -1 and adding 3 gives 2. Traced: 0 goes to 2, 2 to 1,
                // 1 to 0. This matches showPrevious, which also wraps from the first child to the
                // last.
                activity.card_selector = (activity.card_selector - 1) % 3 < 0 ? (activity.card_selector - 1) % 3 + 3 : (activity.card_selector - 1) % 3;
            }
        });
        select_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.showNext();

                if (viewFlipper.getCurrentView().findViewById(R.id.card_view).getVisibility() == View.VISIBLE) {
                    activity.selector_state = DialogActivity.CARD_STATE_NORMAL;
                } else if (viewFlipper.getCurrentView().findViewById(R.id.card_empty_add).getVisibility() == View.VISIBLE) {
                    activity.selector_state = DialogActivity.CARD_STATE_ADD;
                } else {
                    activity.selector_state = DialogActivity.CARD_STATE_LOCK;
                }

                if (card_options.getVisibility() == View.VISIBLE) {
                    card_options.setVisibility(View.GONE);
                }

                // Wraps upward within 0..2: 0 goes to 1, 1 to 2, 2 to 0. This matches showNext
                // wrapping from the last child to the first.
                activity.card_selector = (activity.card_selector + 1) % 3;
            }
        });

        // Slot kinds follow from two counts. A slot index below both counts is an existing card;
        // below the available count only, an add slot; otherwise locked. Example: available 2 and
        // saved 1 gives slot 0 existing, slot 1 add and slot 2 locked.
        int total_cards_avail = cogwheel.get("unlala", 1);
        final int total_cards_saved = activity.getPersonalCards().size();

        // Slot 0 is shown first. It holds an existing card whenever at least one card is saved,
        // and the add card otherwise.
        activity.selector_state = total_cards_saved != 0 ? DialogActivity.CARD_STATE_NORMAL : DialogActivity.CARD_STATE_ADD;

        // Exactly three pages are built, which is also the modulus used for card_selector in the
        // arrow handlers; the two must stay equal.
        for (int i = 0; i < 3; i++) {
            // Inflated with the flipper as parent for layout parameters but not attached. The page
            // is added explicitly once it has been configured.
            final View view = dialog.getLayoutInflater().inflate(R.layout.card_selection, viewFlipper, false);
            view.setTag(i);

            if (i < total_cards_avail) { //card available
                if (i < total_cards_saved) { //card exist
                    manageExistCard(cogwheel, view, dialog, card_options, i);
                } else { //card can be added
                    manageAddCard(cogwheel, view, dialog, i);
                }
            } else { //card locked
                manageLockCard(cogwheel, view, dialog);
            }

            viewFlipper.addView(view);
        }

        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_select_close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImageButton select = (ImageButton) dialog.findViewById(R.id.prompt_select_okay);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an existing card can be shared. The payload comes from the card at
                // card_selector, which the arrow handlers keep in step with the visible page. Add
                // and locked slots show a hint and keep the dialog open.
                if (activity.selector_state == DialogActivity.CARD_STATE_NORMAL) { //card exist
                    dialog.dismiss();
                    activity.tempMessageHolder = Card.convertSocialToString(activity.getPersonalCard(activity.card_selector));
                    showRecipientDialog();
                } else if (activity.selector_state == DialogActivity.CARD_STATE_ADD) { //card can be added
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.select_card_add),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                } else if (activity.selector_state == DialogActivity.CARD_STATE_LOCK) { //card locked
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.select_card_locked),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                }
            }
        });

        dialog.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.generalDialogHelper.showHelpDialog(R.string.help_card_title, R.string.help_card_description);
            }
        });

        dialog.show();
    }

    /**
     * Fills a page with the saved card in slot and wires the dialog-wide card actions. Edit,
     * delete and lock are dialog views, not page views, so every existing slot re-registers the
     * same listeners and the last set is the one used. They read activity.card_selector at click
     * time, so they act on whichever slot is visible.
     */
    private void manageExistCard(final Cogwheel cogwheel, final View view, final Dialog dialog, final View card_options, int slot) {
        view.findViewById(R.id.card_option).setVisibility(View.VISIBLE);
        // The page's option button toggles the shared card_options panel and swaps its own icon to
        // show whether the panel is open.
        view.findViewById(R.id.card_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (card_options.getVisibility() == View.VISIBLE) {
                    card_options.setVisibility(View.GONE);
                    view.findViewById(R.id.card_option).setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_card_setting));
                } else {
                    card_options.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.card_option).setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_card_setting_pressed));
                }
            }
        });
        ((TextView) view.findViewById(R.id.card_name)).setText(activity.getPersonalCard(slot).realmGet$name());
        // Organisation is optional and stored as null when empty, so its text view is set only
        // when a value exists.
        if (activity.getPersonalCard(slot).realmGet$organization() != null) {
            ((TextView) view.findViewById(R.id.card_organization)).setText(activity.getPersonalCard(slot).realmGet$organization());
        }

        //for profile picture
        SimpleDraweeView profile_picture = (SimpleDraweeView) view.findViewById(R.id.card_profile_picture);
        // Draws a circular avatar on a colorCloud background. The placeholder is the drawable for
        // the card's avatar, so it shows whenever no picture is loaded.
        RoundingParams roundingParams = RoundingParams.asCircle();
        roundingParams.setRoundAsCircle(true);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(activity.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setBackground(new ColorDrawable(ContextCompat.getColor(activity, R.color.colorCloud)))
                .setRoundingParams(roundingParams)
                .setPlaceholderImage(Profile.getDrawable(activity, activity.getPersonalCard(slot).realmGet$avatar()))
                .build();
        profile_picture.setHierarchy(hierarchy);
        // A picture URI is optional; without one the placeholder avatar stays.
        if (activity.getPersonalCard(slot).realmGet$profilePictureUri() != null) {
            profile_picture.setImageURI(activity.getPersonalCard(slot).realmGet$profilePictureUri());
        }

        dialog.findViewById(R.id.card_action_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked cards cannot be edited or deleted. Both actions check isLocked first and
                // show card_lock_prevention instead.
                if (activity.getPersonalCard(activity.card_selector).realmGet$isLocked()) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.card_lock_prevention),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                } else {
                    dialog.dismiss();
                    // Opens the form in edit mode for the visible slot with isNeedSend true, so a
                    // successful save goes on to the recipient dialog.
                    showNewCardDialog(cogwheel, activity.card_selector, true, true);
                }
            }
        });
        dialog.findViewById(R.id.card_action_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.getPersonalCard(activity.card_selector).realmGet$isLocked()) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.card_lock_prevention),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                } else {
                    // Deletes by the card's id, then closes without reopening. The remaining slots
                    // are rebuilt only the next time showCardDialog runs.
                    activity.deleteCard(activity.getPersonalCard(activity.card_selector).realmGet$id());
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.card_action_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lock toggles isLocked inside a Realm write transaction and reports the new
                // state. It is the only one of the three actions allowed on a locked card.
                if (activity.getPersonalCard(activity.card_selector).realmGet$isLocked()) {
                    activity.realm.beginTransaction();
                    activity.getPersonalCard(activity.card_selector).realmSet$isLocked(false);
                    activity.realm.commitTransaction();

                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.card_status_unlocked),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                } else {
                    activity.realm.beginTransaction();
                    activity.getPersonalCard(activity.card_selector).realmSet$isLocked(true);
                    activity.realm.commitTransaction();

                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.card_status_locked),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                }
            }
        });
    }

    /**
     * Turns a page into an empty add slot by hiding card_view and showing card_empty_add, the two
     * views the arrow handlers test to set CARD_STATE_ADD. Tapping it opens a new-card form for
     * this slot with isNeedSend true and isEditMode false.
     */
    private void manageAddCard(final Cogwheel cogwheel, final View view, final Dialog dialog, final int slot) {
        view.findViewById(R.id.card_view).setVisibility(View.GONE);
        CardView cardView = (CardView) view.findViewById(R.id.card_empty_add);
        cardView.setVisibility(View.VISIBLE);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNewCardDialog(cogwheel, slot, true, false);
            }
        });
    }

    /**
     * Turns a page into a locked slot. card_view is hidden and card_empty_add is not made visible
     * here, so the arrow handlers fall through to CARD_STATE_LOCK. The unlock title is a format
     * string taken from the layout and filled with the cost 100. Tapping the lock opens the pay
     * prompt with that same cost.
     */
    private void manageLockCard(final Cogwheel cogwheel, final View view, final Dialog dialog) {
        view.findViewById(R.id.card_view).setVisibility(View.GONE);
        final CardView cardView = (CardView) view.findViewById(R.id.card_empty_lock);
        cardView.setVisibility(View.VISIBLE);
        TextView unlocker = (TextView) view.findViewById(R.id.unlock_title);
        unlocker.setText(String.format(unlocker.getText().toString(), 100L));
        view.findViewById(R.id.card_lock_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                createPayUnlockCard(cogwheel, 100L);
            }
        });
    }

    /**
     * Prompt that spends cost from the "okan" value to make one more card slot available.
     */
    private void createPayUnlockCard(final Cogwheel cogwheel, final long cost) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_prompt);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton pay = (ImageButton) dialog.findViewById(R.id.prompt_ok_button);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_clear_button);
        TextView message = (TextView) dialog.findViewById(R.id.prompt_message);
        message.setText(activity.getString(R.string.card_pay_unlock, 100L));
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance is read under "okan" with 50 passed as the fallback to get. With the
                // cost of 100 used by manageLockCard, a balance of 150 passes this check and 50
                // does not.
                long holding = cogwheel.get("okan", 50L);

                if (holding >= cost) {//can pay for it
                    dialog.dismiss();

                    // On success the value returned by Coiner.remainCoin is saved as the new
                    // balance, the count under "unlala" goes up by one, and the card dialog is
                    // rebuilt so the new slot appears. Example: with one card saved and a count of
                    // 1, the count becomes 2 and slot 1 turns from locked into an add slot.
                    cogwheel.save("okan", Coiner.remainCoin(holding, cost));
                    cogwheel.save("unlala", cogwheel.get("unlala", 1) + 1);

                    showCardDialog(cogwheel);
                } else {//insufficient
                    // With too little balance the prompt closes and a message is shown; the card
                    // dialog is not reopened.
                    dialog.dismiss();
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.profile_edit_creation_page_insufficient),
                            new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
