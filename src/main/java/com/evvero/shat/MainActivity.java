/*
 * Runs the main chat screen, which exchanges short messages with nearby devices and shows them in
 * a scrolling list. Typed text is validated, published as an encoded string (AES-encrypted when a
 * current key is set) and added to the local list in plaintext. Nearby payloads are decoded by
 * their leading type digit, filtered by the public-chat setting and channel, and added to the chat
 * and to the nearby-character list. onCreate builds the views before the nearby client, while
 * onStart either redirects to character creation or loads keys and settings on a background
 * thread. onActivityResult and the permission callback route picker, crop, contact, invite and
 * purchase results back into sharing and saving.
 */
package com.evvero.shat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.evvero.shat.adapters.MessageAdapter;
import com.evvero.shat.adapters.SocialCommonAdapter;
import com.evvero.shat.base.BaseActivity;
import com.evvero.shat.base.DialogActivity;
import com.evvero.shat.model.Message;
import com.evvero.shat.model.Style;
import com.evvero.shat.model.Tag;
import com.evvero.shat.preference.Preferences;
import com.evvero.shat.preference.handlers.CharacterHandler;
import com.evvero.shat.realm.Card;
import com.evvero.shat.utils.Expert;
import com.evvero.shat.utils.ImageConverter;
import com.evvero.shat.utils.KeyboardUtil;
import com.evvero.shat.utils.MessageValidator;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Distance;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.scottyab.aescrypt.AESCrypt;
import com.yalantis.ucrop.UCrop;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an AddMessageListener it receives messages through onAdd, and it registers itself for them at
 * the end of onCreate.
 */
public class MainActivity extends DialogActivity implements AddMessageListener {

    /**
     * Stays true until the first message is shown; handleEmpty clears it once and hides the share
     * button, so later calls do nothing.
     */
    private boolean isMessageEmpty = true;
    private EditText input;

    private RecyclerView recyclerView;
    private RelativeLayout share;

    /**
     * Opens this screen from any Context with an explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onAdd(Message message) {
        // Calls made before initUI creates the adapter, and inactive messages, are ignored;
        // otherwise the list grows by one and scrolls to the new last index, count - 1.
        if (adapter != null && message.isActive) {
            adapter.addMessage(message);
            handleEmpty();
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI runs before initNearby because the nearby listener writes into the adapter and
        // recyclerView that initUI assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initUI();
        initNearby();

        // setPackage limits the billing bind intent to that single package, since implicit intents
        // cannot bind services on newer Android versions.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);

        activateMessageListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Purchases are refreshed on each resume, but only once the billing connection exists and
        // its init flag is set.
        if (mService != null && hasIABServiceInit) {
            getPurchases(null);
        }
    }

    private void initUI() {

        Fresco.initialize(this);

        recyclerView = (RecyclerView) findViewById(R.id.message_list);
        ImageButton send = (ImageButton) findViewById(R.id.send_button);
        input = (EditText) findViewById(R.id.message_input);
        adapter = new MessageAdapter(this)
                .setSaveListener(new MessageAdapter.SaveListener() {
                    @Override
                    public void onClick(String data) {
                        // The save action's string is turned back into a bitmap and kept in
                        // tempBitmap, so the permission callback for request 102 can retry the
                        // save after access is granted.
                        tempBitmap = ImageConverter.StringToBitMap(data);
                        saveCroppedImage(tempBitmap);
                    }
                });

        // Vertical Layout Manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before sending, and the field's current text is passed as
                // it stands.
                KeyboardUtil.hideSoftKeyboard(MainActivity.this);
                onSendMessage(input.getText().toString());
            }
        });

        input.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Warns on every keystroke once the length passes MAX_DEFAULT_CHARACTERS; the text
                // itself is not cut here.
                if (s.length() > MessageValidator.MAX_DEFAULT_CHARACTERS) {
                    alertMsgLengthExceeded();
                }
            }
        });

        ImageButton more = (ImageButton) findViewById(R.id.more_button);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each time the dialog opens it starts again at its first page.
                currentMorePage = 0;
                generalDialogHelper.showMoreDialog(cogwheel);
            }
        });

        tag = (ImageButton) findViewById(R.id.tag_button);
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles: with no tag it opens the tag picker, and with a tag set
                // it resets to NONE, updates the icon and reports the deselection.
                if(currentTag == Tag.NONE) {
                    privateDialogHelper.showTagDialog();
                } else {
                    currentTag = Tag.NONE;
                    tag.setImageDrawable(Tag.getTagIcon(MainActivity.this, currentTag));
                    AppMsg.cancelAll();
                    AppMsg.makeText(MainActivity.this, getString(R.string.tag_prompt_hashtag_deselected), new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                }
            }
        });

        channel_display = (TextView) findViewById(R.id.channel_display);

        // EFFECT ENGINE

        // initialize effect engine
        view = findViewById(R.id.effect_emitter_view);
        view_bottom = findViewById(R.id.effect_emitter_view_bottom);

        // The effect views have no size before their first layout, so initEffect waits for the
        // first global layout.
        ViewTreeObserver viewTreeObserver =  view.getViewTreeObserver();
        if(viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The listener removes itself so the effect setup runs only once. initEffect
                    // is also called from initKeys after checkPreferenceComplete is set, and
                    // either caller may come first.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    checkViewReadyComplete = true;
                    initEffect();
                }
            });
        }

        share = (RelativeLayout) findViewById(R.id.main_share_button);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialogHelper.showShareDialog(cogwheel);
            }
        });
    }

    private void initNearby() {
        // One client serves both the Nearby Messages and App Invite APIs; enableAutoManage ties
        // its connection to this activity's lifecycle, and this activity gets the connection
        // callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Nearby.MESSAGES_API)
                .addApi(AppInvite.API)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .build();

        mMessageListener = new MessageListener() {
            @Override
            public void onFound(final com.google.android.gms.nearby.messages.Message message) {
                // The payload bytes are decoded with the default charset, and the first character
                // is the type digit: a payload starting with '3' gives type 3, while a non-digit
                // throws NumberFormatException.
                String messageAsString = new String(message.getContent());
                final int type = Integer.parseInt(messageAsString.substring(0, 1));

                // A payload already in the list is skipped entirely, so finding the same message
                // again adds no nearby character and no Expert count.
                if (!adapter.contains(messageAsString)) {

                     //ADD NEARBY CHARACTER
                    if(nearbyAdapter != null) {
                        nearbyAdapter.add(new com.evvero.shat.model.Character(messageAsString));
                    } else {
                        tempStore.add(new com.evvero.shat.model.Character(messageAsString));
                    }

                    switch (type) {
                        case Message.Type.TYPE_STANDARD:
                        case Message.Type.TYPE_ENCRYPTED:
                            // With public chat on, both standard and encrypted messages are shown;
                            // with it off, only encrypted ones are.
                            if(viewPublicEnable) {
                                adapter.addMessage(new Message(messageAsString, keys));
                            } else {
                                if(type == Message.Type.TYPE_ENCRYPTED) {
                                    adapter.addMessage(new Message(messageAsString, keys));
                                }
                            }
                            // The scroll is posted so it runs after the adapter change, and the
                            // count check avoids scrolling to index -1 when the list is still
                            // empty.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(adapter.getItemCount() > 0) {
                                        handleEmpty();
                                        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                                    }
                                }
                            });
                            break;
                        case Message.Type.TYPE_SHARE_IMAGE:
                        case Message.Type.TYPE_SHARE_CARD:
                        case Message.Type.TYPE_SHARE_LINK:
                        case Message.Type.TYPE_SCENT:

                            Message tempMessage = new Message(messageAsString, keys);

                            // For shared items the filter goes by channel instead: with public
                            // chat off, only messages outside CHANNEL_DEFAULT are shown.
                            if (viewPublicEnable) {
                                adapter.addMessage(tempMessage);
                            } else {
                                if(tempMessage.channel != Message.CHANNEL_DEFAULT) {
                                    adapter.addMessage(tempMessage);
                                }
                            }

                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(adapter.getItemCount() > 0) {
                                        handleEmpty();
                                        recyclerView.smoothScrollToPosition(adapter.getItemCount() -1);
                                    }
                                }
                            });

                            // A shared card is saved whether or not it was displayed, with an id
                            // stamped from the current time in milliseconds.
                            if(type == Message.Type.TYPE_SHARE_CARD) {
                                saveCard(Card.stickID(Card.convertStringToSocial(tempMessage.character.avatar, tempMessage.message, false), Calendar.getInstance().getTimeInMillis()));
                            }

                            break;
                    }

                    Expert.singleIncrement(cogwheel);
                }


            }

            @Override
            public void onLost(com.google.android.gms.nearby.messages.Message message) {
                String messageAsString = new String(message.getContent());
                // A lost payload is rebuilt into a Message for inactivateMessage on the chat list
                // and removed from the nearby list by its raw string.
                adapter.inactivateMessage(new Message(messageAsString, keys));
                nearbyAdapter.remove(messageAsString);
            }

            @Override
            public void onDistanceChanged(com.google.android.gms.nearby.messages.Message message, Distance distance) {
                super.onDistanceChanged(message, distance);
                Log.e("TEST", distance.toString());
                // Distance updates are matched to a nearby character by the raw payload string.
                nearbyAdapter.updateDistance(new String(message.getContent()), distance);
            }
        };

        // These subscription options use the default strategy and are kept in options for
        // subscribing.
        options = new SubscribeOptions.Builder()
                .setStrategy(Strategy.DEFAULT)
                .build();
    }

    private void initKeys() {

        // Runs on the thread started in onStart. The stored keys replace the list only when the
        // preference set exists, and they are copied into a new list so the user's own key can be
        // appended.
        Set<String> retrieved_keys = cogwheel.getStringSet(Preferences.keys, null);
        if(retrieved_keys != null) {
            keys = new ArrayList<>(retrieved_keys);
        }

        // Each setting defaults to true when it has never been stored.
        animationEnable = (Boolean) cogwheel.get(Preferences.ANIMATION_ENABLED, true);
        autoUpdateEnable = (Boolean) cogwheel.get(Preferences.AUTO_UPDATE_ENABLED, true);
        viewPublicEnable = (Boolean) cogwheel.get(Preferences.PUBLIC_CHAT_ENABLED, true);

        // This marks the preference half of what initEffect needs, set before calling it alongside
        // the layout flag from initUI.
        checkPreferenceComplete = true;

        keys.add(getUserEncryption());

        initEffect();
    }

    private void onSendMessage(String message) {

        // With a currentKey, only the published copy carries ciphertext, and the local list always
        // gets a separately built plaintext Message. If encryption throws, messageToSend stays
        // null, so nothing is sent and the input is kept.
        if(MessageValidator.isMessageValid(message)) {
            Message messageToSend = null;
            if(currentKey != null) {
                try {
                    messageToSend = new Message(currentType, currentTag, getChannel(), Style.DEFAULT, CharacterHandler.getUserCharacter(cogwheel), AESCrypt.encrypt(currentKey, message));
                } catch (GeneralSecurityException e) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(this, getString(R.string.service_msg_unknown_error), new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                }
            } else {
                messageToSend = new Message(currentType, currentTag, getChannel(), Style.DEFAULT, CharacterHandler.getUserCharacter(cogwheel), message);
            }

            if(messageToSend != null) {
                // Publishes the encoded string form, which is the format that onFound decodes on
                // the receiving side.
                publish(messageToSend.getUnparsed());
                adapter.addMessage(new Message(currentType, currentTag, getChannel(), Style.DEFAULT, CharacterHandler.getUserCharacter(cogwheel), message));
                handleEmpty();
                cogwheel.increment(Preferences.MESSAGE_SENT, 1);
                cogwheel.increment(Preferences.USER_EXP, 1);

                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                // The field is cleared and the message just sent becomes its hint.
                input.setText("");
                input.setHint(message);

                Expert.singleIncrement(cogwheel);
            }
        } else {
            // A null message and an empty message produce the same prompt, and any other invalid
            // case gets a generic notice.
            if(MessageValidator.isMessageNull(message)) {
                AppMsg.cancelAll();
                AppMsg.makeText(this, getString(R.string.input_is_null), new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
            } else if(MessageValidator.isMessageEmpty(message)) {
                AppMsg.cancelAll();
                AppMsg.makeText(this, getString(R.string.input_is_null), new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
            } else if(MessageValidator.isMessageLong(message)) {
                AppMsg.cancelAll();
                AppMsg.makeText(this, getString(R.string.input_exceeded_length), new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
            } else {
                AppMsg.cancelAll();
                AppMsg.makeText(this, getString(R.string.input_unknown), new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
            }
        }

    }

    private void alertMsgLengthExceeded() {
        // Cancelling the pending notices first keeps repeated keystrokes from stacking warnings.
        AppMsg.cancelAll();
        AppMsg.makeText(this, getString(R.string.input_exceeded_length), new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // An empty stored character name sends the user to CreationActivity and closes this
        // screen. Otherwise the keys and settings load off the main thread on every start.
        if (cogwheel.get(Preferences.CHARACTER_NAME, "").isEmpty()) {
            CreationActivity.start(this);
            finish();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initKeys();
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == NEARBY_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Once the user grants Nearby access, the client connects again.
                mGoogleApiClient.connect();
            } else {
                alertFailConnection(null);
            }
        } else if(requestCode == INVITE_REQUEST) {

            if (resultCode == RESULT_OK) {
                // The invitation ids are read but not stored.
                AppInviteInvitation.getInvitationIds(resultCode, data);
            } else {
                AppMsg.cancelAll();
                AppMsg.makeText(this, getString(R.string.invite_intent_error), new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
            }

        } else if(requestCode == 3003) {
            // Of the three extras from request 3003, only the purchase data is used, and its
            // productId and purchaseToken go to startConsumeItem.
            data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            data.getStringExtra("INAPP_DATA_SIGNATURE");


            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    String token = jo.getString("purchaseToken");

                    startConsumeItem(sku, token);

                } catch (JSONException e) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(this, getString(R.string.service_msg_unknown_error), new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
                }
            }
        } else if(requestCode == 9012) {

            if(resultCode == RESULT_OK) {

                // The image picked under request 9012 goes to the cropper, using the current time
                // in milliseconds as its name.
                Uri selectedUri = data.getData();

                if(selectedUri != null) {

                    startCropActivity(data.getData(), String.valueOf(System.currentTimeMillis()));
                }
            }
        } else if(requestCode == UCrop.REQUEST_CROP && resultCode != UCrop.RESULT_ERROR) {
            // Any crop result other than an error is handled only when it is OK, so a cancelled
            // crop is silently ignored.
            if(resultCode == RESULT_OK) {
                handleCropResult(data);
            }
        } else if(requestCode == UCrop.REQUEST_CROP) {
            AppMsg.cancelAll();
            AppMsg.makeText(this, getString(R.string.photo_msg_crop_error), new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
        } else if(requestCode == CONTACT_PICKER_RESULT) {
            if(resultCode == RESULT_OK) {

                Uri result = data.getData();

                // Ask for the contacts permission first if it is not granted yet
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    // Without contact access, the picked Uri is kept in tempUri so that permission
                    // request 106 can resume the conversion once access is granted.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {

                        tempUri = result;

                        requestPermission(android.Manifest.permission.READ_CONTACTS, getString(R.string.permission_rationale_read_contacts), 106);

                        return;
                    } else {
                        changeContactToCardSend(result);
                    }
                } else {
                    changeContactToCardSend(result);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleEmpty() {
        // Runs once: the share button is hidden with the first message and never shown again here.
        if(isMessageEmpty) {
            if(share != null) {
                share.setVisibility(View.GONE);
            }
            isMessageEmpty = false;
        }
    }

    public void changeContactToCardSend(Uri result) {
        // This uses two queries. The picked contact row gives the name and id, then the phone rows
        // whose CONTACT_ID matches that id give the first number. The result becomes a Card string
        // held in tempMessageHolder for the recipient dialog, and a missing row, column or cursor
        // falls into the catch block.
        try {
            // get the contact name and id from the Uri
            Cursor cursor = getContentResolver().query(result, null, null, null, null);
            cursor.moveToFirst();
            int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            String name = cursor.getString(nameIndex);

            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            cursor.close();

            // query the contact's phone numbers
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,

                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

            cursor.moveToFirst();

            // retrieve the phone number
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            cursor.close();

            Card contact = new Card();
            contact.realmSet$name(name);
            contact.realmSet$phone(number);

            tempMessageHolder = Card.convertSocialToString(contact);

            shareDialogHelper.showRecipientDialog();

        } catch (Exception e) {
            AppMsg.cancelAll();
            AppMsg.makeText(this, getString(R.string.service_contact_picker_intent_fail), new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.colorCloud)).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        // Each request code resumes the action that was waiting for access: 101 gallery pick, 102
        // image save, 105 calling tempValue, 106 contact conversion. A denied or empty result does
        // nothing.
        switch (requestCode) {
            case 101: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                }
                break;
            }
            case 102: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveCroppedImage(tempBitmap);
                }
                break;
            }
            case 105: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SocialCommonAdapter.callIntent(this, tempValue);
                }
                break;
            }
            case 106: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    changeContactToCardSend(tempUri);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


}
