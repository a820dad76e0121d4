/*
 * Builds two dialogs on a DialogActivity: one for typing a private key and a bottom-sheet tag
 * picker. Both write straight into the activity's fields (currentKey, currentTag, keys, tag,
 * channel_display) and call its methods (switchMessageType, sendMessage, logEvent). The activity
 * therefore holds all the state, and this helper only changes it. The tag picker's private button
 * closes the sheet and opens the key dialog with direct send off. Every feedback message first
 * calls AppMsg.cancelAll so that a new message replaces any current one instead of queueing behind
 * it.
 */
package com.evvero.shat.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.evvero.shat.R;
import com.evvero.shat.adapters.HashAdapter;
import com.evvero.shat.base.DialogActivity;
import com.evvero.shat.model.Tag;
import com.evvero.shat.preference.Default;
import com.evvero.shat.utils.KeyboardUtil;
import com.evvero.shat.utils.MessageValidator;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

public class PrivateDialogHelper {

    // Activity
    private DialogActivity activity;

    /**
     * Every dialog built later reads and writes this activity's public fields and views, so the
     * helper works only alongside that activity.
     */
    public PrivateDialogHelper(DialogActivity activity) {
        this.activity = activity;
    }

    /**
     *
     * Creates the private keyword dialog (user creates private keyword)
     * Can either send a message right after the key is set or just set the key
     *
     * @param isNeedToDirectSend whether to send the message directly once the key is set
     */
    protected void showPrivateDialog(final boolean isNeedToDirectSend) {

        // Create dialog
        final Dialog dialog = new Dialog(activity);
        // Window features must be requested before content is set, or Android throws, so this call
        // has to stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_private);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Opens the soft keyboard as the dialog appears, because the dialog is centred on typing
        // the key.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Init component
        ImageButton okay = (ImageButton) dialog.findViewById(R.id.prompt_select_okay);
        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.prompt_select_close);
        final TextView channel = (TextView) dialog.findViewById(R.id.channel);
        final EditText input = (EditText) dialog.findViewById(R.id.input_key);
        // setFilters replaces any filters from the layout, so the field's length is not capped
        // here and the MAX_KEY_LENGTH checks below do that job. AllCaps turns typed "abc" into
        // "ABC" before it reaches the text.
        input.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Using the length of the string to check the 12 characters length requirement
                if(s.length() > 0) {
                    // While within the limit, the preview shows the first character, so "KEY"
                    // gives "K". Past the limit the preview keeps its last value and the warning
                    // repeats on every further keystroke.
                    if(s.length() <= Default.MAX_KEY_LENGTH) {
                        channel.setText(input.getText().toString().substring(0, 1));
                    } else {
                        AppMsg.cancelAll();
                        AppMsg.makeText(activity, activity.getString(R.string.private_pass_too_long),
                                new AppMsg.Style(3000, R.color.colorCloud)).show();
                    }
                } else {
                    // Empty input clears the preview, and the length check above keeps
                    // substring(0, 1) from being called on an empty string.
                    channel.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Okay button
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text watcher only warns and never trims, so an over-long key can still be in
                // the field when the user taps okay; it is checked again here.
                if(input.getText().length() <= Default.MAX_KEY_LENGTH) {

                    // Set private keyword
                    String key = input.getText().toString();

                    if(key == null) {

                        // Show error msg
                        AppMsg.cancelAll();
                        AppMsg.makeText(activity, activity.getString(R.string.private_pass_empty),
                                new AppMsg.Style(3000, R.color.colorCloud)).show();
                    } else {
                        // Check anything we can use in the box
                        if(MessageValidator.isNameNotAlphanum(key)) {

                            // Show msg
                            AppMsg.cancelAll();
                            AppMsg.makeText(activity, activity.getString(R.string.private_pass_non_alpha),
                                    new AppMsg.Style(3000, R.color.colorCloud)).show();
                        } else {
                            // Rejecting an empty key here also protects the substring(0, 1) call
                            // on currentKey further down.
                            if(key.isEmpty()) {

                                // Show msg
                                AppMsg.cancelAll();
                                AppMsg.makeText(activity, activity.getString(R.string.private_pass_empty),
                                        new AppMsg.Style(3000, R.color.colorCloud)).show();
                            } else {

                                // Set current key and tag
                                activity.currentKey = key;
                                // A private message carries no tag, so any tag chosen earlier is
                                // reset to NONE.
                                activity.currentTag = Tag.NONE;
                                // The key joins activity.keys; the channel-display listener below
                                // removes it again when the user leaves private mode.
                                activity.keys.add(activity.currentKey);

                                // Change message type
                                activity.switchMessageType(activity.currentKey);
                                // While private mode is on, the tag button is hidden and the
                                // channel badge takes its place; tapping the badge swaps them
                                // back.
                                activity.tag.setVisibility(View.GONE);

                                // Bootstrap the channel display
                                activity.channel_display.setText(activity.currentKey.substring(0, 1));
                                activity.channel_display.setVisibility(View.VISIBLE);

                                // Add click listener for the channel display
                                activity.channel_display.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the badge undoes the whole setup: it shows the
                                        // tag button, hides the badge, forgets the key and
                                        // restores the normal message type.
                                        activity.tag.setVisibility(View.VISIBLE);
                                        activity.channel_display.setVisibility(View.GONE);

                                        // The key must be removed while currentKey still holds it;
                                        // nulling the key first would make this call remove null
                                        // instead.
                                        activity.keys.remove(activity.currentKey);
                                        activity.currentKey = null;
                                        // Passing null switches the activity back to its
                                        // non-private message type.
                                        activity.switchMessageType(null);

                                        // Feedback
                                        AppMsg.cancelAll();
                                        AppMsg.makeText(activity, activity.getString(R.string.private_destroyed),
                                                new AppMsg.Style(3000, R.color.colorCloud)).show();
                                    }
                                });

                                // Close and feedback
                                dialog.dismiss();

                                // Feedback
                                AppMsg.cancelAll();
                                AppMsg.makeText(activity, activity.getString(R.string.private_created),
                                        new AppMsg.Style(3000, R.color.colorCloud)).show();

                                // Log
                                activity.logEvent("private_use", "n018", "key_used", "1");

                                // Check if the message needs to be sent right away
                                if (isNeedToDirectSend) {
                                    // Runs only after currentKey and the message type have been
                                    // updated above, so the send happens with the new private
                                    // state already in place.
                                    activity.sendMessage(true, true, false);
                                }
                            }
                        }
                    }
                } else {
                    // Show error msg
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.private_pass_too_long),
                            new AppMsg.Style(3000, R.color.colorCloud)).show();
                }
            }
        });

        // Cancel
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves the activity untouched, so a key typed but not confirmed is
                // discarded.
                dialog.dismiss();
            }
        });

        // Show
        dialog.show();
    }

    /**
     *
     * Creates the tag list dialog
     *
     */
    public void showTagDialog() {

        // Setting up dialog
        final DialogPlus dialogPlus = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.dialog_tag))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .create();

        // Make sure keyboard is gone
        KeyboardUtil.hideSoftKeyboard(activity);

        // Get all the views
        View view = dialogPlus.getHolderView();
        RecyclerView recyclerTags = (RecyclerView) view.findViewById(R.id.recycler_tags);
        // Each cell has a fixed size, so RecyclerView can skip re-measuring the list when the
        // adapter content changes.
        recyclerTags.setHasFixedSize(true);

        // Initialize the tag drawer based on span of 5 column
        RecyclerView.LayoutManager gridLM = new GridLayoutManager(activity, 5);
        // Five columns, so the tag icons wrap into rows of five.
        recyclerTags.setLayoutManager(gridLM);
        // setItemClickListener returns the adapter itself, which lets the listener be attached
        // inline as the adapter is set.
        recyclerTags.setAdapter(new HashAdapter(activity)
                .setItemClickListener(new HashAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int hash_id) {

                        // Set current tag
                        activity.currentTag = hash_id;

                        // Get the tag
                        activity.tag.setImageDrawable(Tag.getTagIcon(activity, activity.currentTag));

                        // Show feedback
                        AppMsg.cancelAll();
                        // A chosen tag is stored in currentTag and drawn on the activity's tag
                        // button before this confirmation appears; the sheet then closes and the
                        // tag id is logged.
                        AppMsg.makeText(activity, activity.getString(R.string.tag_prompt_hashtag_selected),
                                new AppMsg.Style(3000, R.color.colorCloud)).show();

                        // Close
                        dialogPlus.dismiss();

                        // Log
                        activity.logEvent("hashtag_use", "n015", "tag", String.valueOf(hash_id));
                    }
                }));

        // Suggest button, private button and suggestion views
        final Button suggest = (Button) view.findViewById(R.id.suggest_tag_button);
        // The views are looked up from the DialogPlus holder view, not from a Dialog, because the
        // content comes from the ViewHolder layout.
        Button privateShat = (Button) view.findViewById(R.id.private_button);
        final RelativeLayout container = (RelativeLayout) view.findViewById(R.id.suggestion_container);
        final EditText input_suggestion = (EditText) view.findViewById(R.id.suggestion_input);
        Button submit = (Button) view.findViewById(R.id.submit_suggestion);

        // On suggest Button pressed
        suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The suggest button gives way to the input container; nothing makes it visible
                // again, so a second suggestion needs the sheet to be reopened.
                suggest.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
            }
        });

        // On private Button pressed
        privateShat.setOnClickListener(new View.OnClickListener() {
            // The sheet closes before the key dialog opens, so the two are never shown together.
            @Override
            public void onClick(View v) {

                // Close dialog
                dialogPlus.dismiss();

                // Open the private keyword dialog
                showPrivateDialog(false);
            }
        });

        // Submit suggestion
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty suggestion is ignored with no message, and the container stays open.
                if(input_suggestion.getText().length() > 0) {
                    // The suggestion text is sent as an event parameter; this log call is the only
                    // place the shown code sends it anywhere.
                    activity.logEvent("tag_suggestion", "a001", "tag_suggestion", input_suggestion.getText().toString());

                    // The keyboard is hidden before the container collapses, so the sheet does not
                    // stay pushed up by a keyboard whose input field is gone.
                    KeyboardUtil.hideSoftKeyboard(activity);
                    container.setVisibility(View.GONE);
                    AppMsg.cancelAll();
                    AppMsg.makeText(activity, activity.getString(R.string.tag_prompt_hashtag_suggested),
                            new AppMsg.Style(3000, R.color.colorCloud)).show();
                }
            }
        });

        // Show
        dialogPlus.show();
    }
}
