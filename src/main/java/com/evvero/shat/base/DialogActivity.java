/*
 * Adds messaging, room particle effects and crop-result handling on top of PhotoActivity, with
 * dialog helpers that call back into it. Outgoing text is staged in tempMessageHolder and may be
 * AES-encrypted and prefixed with Deliminator.MESSAGE. It is then wrapped in a Message, sent
 * through publish and echoed to the AddMessageListener. A crop result fills the same buffer with a
 * compressed image string before the recipient dialog opens. The particle effect starts only once
 * the preference and view-ready flags are both set, and a running effect is cancelled before a new
 * one is made.
 */
package com.evvero.shat.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.evvero.shat.AddMessageListener;
import com.evvero.shat.CreationActivity;
import com.evvero.shat.R;
import com.evvero.shat.adapters.NearbyAdapter;
import com.evvero.shat.dialogs.GeneralDialogHelper;
import com.evvero.shat.dialogs.PrivateDialogHelper;
import com.evvero.shat.dialogs.ShareDialogHelper;
import com.evvero.shat.dialogs.UserDialogHelper;
import com.evvero.shat.model.Character;
import com.evvero.shat.model.Deliminator;
import com.evvero.shat.model.Effect;
import com.evvero.shat.model.Message;
import com.evvero.shat.preference.Preferences;
import com.evvero.shat.preference.handlers.CharacterHandler;
import com.evvero.shat.utils.ImageConverter;
import com.iceteck.silicompressorr.SiliCompressor;
import com.plattysoft.leonids.ParticleSystem;
import com.scottyab.aescrypt.AESCrypt;
import com.yalantis.ucrop.UCrop;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;

public class DialogActivity extends PhotoActivity {

    public static final int CARD_STATE_NORMAL = 0;
    public static final int CARD_STATE_ADD = 1;
    public static final int CARD_STATE_LOCK = 2;

    public static final int FLIP_ANIM_INTERVAL = 5000;
    public static final int CONTACT_PICKER_RESULT = 82;

    /**
     * Created in onCreate, each helper holds this activity, so it can reach the public fields and
     * send methods here.
     */
    public PrivateDialogHelper privateDialogHelper;
    public UserDialogHelper userDialogHelper;
    public NearbyAdapter nearbyAdapter;
    public GeneralDialogHelper generalDialogHelper;
    public ShareDialogHelper shareDialogHelper;

    /**
     * Extra channel keys gathered by switchMessageType and handed to Message.getUnencrypted when a
     * two- or three-flag send is echoed; entries are only appended here, never twice.
     */
    public ArrayList<String> keys = new ArrayList<>();
    /**
     * The same list instance is given to NearbyAdapter in onCreate.
     */
    public ArrayList<Character> tempStore = new ArrayList<>();
    public AddMessageListener listener;

    /**
     * Staging buffer for the outgoing payload: the send methods overwrite it with the encrypted
     * form when encryption applies, and handleCropResult fills it with an encoded image.
     */
    public String tempMessageHolder = "";
    public int selectedMessageType;
    /**
     * GeneralDialogHelper reads this to decide what a click in the more-options sheet means: 0
     * main, 1 profile, 5 share.
     */
    public int currentMorePage = 0;

    public ImageButton tag;
    public TextView channel_display;
    public int selection, card_selector, selector_state;
    public ParticleSystem effect;
    public View view, view_bottom;

    public boolean animationEnable = true;
    public boolean autoUpdateEnable = true;
    public boolean viewPublicEnable = true;
    /**
     * Both readiness flags, plus animationEnable, must be true before initEffect starts anything.
     */
    public boolean checkPreferenceComplete = false;
    public boolean checkViewReadyComplete = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nearbyAdapter = new NearbyAdapter(this, tempStore);
        generalDialogHelper = new GeneralDialogHelper(this);
        userDialogHelper = new UserDialogHelper(this);
        privateDialogHelper = new PrivateDialogHelper(this);
        shareDialogHelper = new ShareDialogHelper(this);

    }

    /**
     * Must run before any send, because every send path calls listener.onAdd without a null check.
     */
    protected void activateMessageListener(AddMessageListener listener) {
        this.listener = listener;
    }

    public void sendMessage(boolean isSecret, boolean isPersonal) {
        try {
            // isSecret wins over isPersonal; with both false the text goes out unencrypted and
            // unprefixed. Secret uses the shared currentKey, personal uses the sender's own
            // name-plus-avatar key.
            if (isSecret) {
                tempMessageHolder = Deliminator.MESSAGE + AESCrypt.encrypt(currentKey, tempMessageHolder);
            } else if (isPersonal) {
                tempMessageHolder = Deliminator.MESSAGE + AESCrypt.encrypt(getUserEncryption(), tempMessageHolder);
            }

            Message message = new Message(selectedMessageType, CharacterHandler.getUserCharacter(cogwheel), tempMessageHolder);
            publish(message.getUnparsed());
            listener.onAdd(message);
        } catch (GeneralSecurityException e) {
            AppMsg.cancelAll();
            AppMsg.makeText(this, getString(R.string.service_msg_unknown_error), new AppMsg.Style(3000, R.color.colorCloud)).show();
        }
    }

    public void sendMessage(Character recipient) {
        try {
            // Always encrypts with the recipient's key; for example, a recipient named Ann with
            // avatar 3 gives the key Ann3.
            String key = getUserEncryption(recipient);
            tempMessageHolder = Deliminator.MESSAGE + AESCrypt.encrypt(key, tempMessageHolder);

            Message message = new Message(selectedMessageType, CharacterHandler.getUserCharacter(cogwheel), tempMessageHolder);
            publish(message.getUnparsed());
            // The local echo is decrypted with a one-element list holding just this key, rather
            // than the shared keys list.
            listener.onAdd(message.getUnencrypted(new ArrayList<>(Collections.singletonList(key))));

        } catch (GeneralSecurityException e) {
            AppMsg.cancelAll();
            AppMsg.makeText(this, getString(R.string.service_msg_unknown_error), new AppMsg.Style(3000, R.color.colorCloud)).show();
        }
    }

    public void sendMessage(boolean followChannel, boolean isSecret, boolean isPersonal) {
        try {
            if (isSecret) {
                tempMessageHolder = Deliminator.MESSAGE + AESCrypt.encrypt(currentKey, tempMessageHolder);
            } else if (isPersonal) {
                tempMessageHolder = Deliminator.MESSAGE + AESCrypt.encrypt(getUserEncryption(), tempMessageHolder);
            }

            Message message;
            // followChannel tags the message with currentKey through the four-argument
            // constructor; otherwise this matches the two-flag overload, except that the echo goes
            // through getUnencrypted with keys.
            if (followChannel) {
                message = new Message(currentKey, selectedMessageType, CharacterHandler.getUserCharacter(cogwheel), tempMessageHolder);
            } else {
                message = new Message(selectedMessageType, CharacterHandler.getUserCharacter(cogwheel), tempMessageHolder);
            }
            publish(message.getUnparsed());
            listener.onAdd(message.getUnencrypted(keys));

        } catch (GeneralSecurityException e) {
            AppMsg.cancelAll();
            AppMsg.makeText(this, getString(R.string.service_msg_unknown_error), new AppMsg.Style(3000, R.color.colorCloud)).show();
        }
    }

    public String getUserEncryption() {
        // Stored name (default empty) followed by the stored avatar number (default 0); name Ann
        // with avatar 3 gives Ann3, the same rule the recipient overload applies to a Character.
        return cogwheel.get(Preferences.CHARACTER_NAME, "") + String.valueOf(cogwheel.get(Preferences.CHARACTER_AVATAR, 0));
    }

    public String getUserEncryption(Character recipient) {
        return recipient.name + String.valueOf(recipient.avatar);
    }

    public void startProfileEdit() {
        // Finishing after the launch means going back does not return to this activity.
        CreationActivity.start(this, cogwheel.get(Preferences.CHARACTER_NAME, ""), 100L);
        finish();
    }

    public void startMemberUpgrade() {
        userDialogHelper.showPayDialog(getString(R.string.upgrade_pay_prompt), false, true);
    }

    /**
     * A non-null key switches to encrypted mode and is added to keys once; null switches back to
     * standard mode but leaves keys as they are.
     */
    public void switchMessageType(String to) {
        if (to != null) {
            if (!keys.contains(to)) {
                keys.add(to);
            }
            currentType = Message.Type.TYPE_ENCRYPTED;
        } else {
            currentType = Message.Type.TYPE_STANDARD;
        }
    }

    public void initEffect() {

        // Posting to the UI thread lets this be called from any thread; the gates are read when
        // the runnable runs, not when it is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkPreferenceComplete && checkViewReadyComplete && animationEnable) { //Check if all these function are done before run the code below
                    // Effect id from preferences, default 0; callEffect treats any value other
                    // than ROOM_SAKURA as snow.
                    int chooser = cogwheel.get(Preferences.ROOM_EFFECT, 0);
                    callEffect(chooser);
                }
            }
        });
    }

    public void callEffect(int chooser) {
        // Cancelling first keeps only one particle system emitting at a time.
        if (effect != null) {
            effect.cancel();
        }
        effect = null;
        if (chooser == Effect.ROOM_SAKURA) { //Sakura Setting
            // Up to 20 particles, each living 12000 ms; sakura adds a spread of start angles and a
            // rotation speed range, which the snow branch lacks.
            effect = new ParticleSystem(this, 20, R.drawable.effect_petal, 12000);
            effect.setAcceleration(0.000002f, 90)
                    .setSpeedModuleAndAngleRange(0f, 0.001f, 0, 90)
                    .setSpeedByComponentsRange(-0.01f, 0.01f, 0.0005f, 0.035f)
                    .setRotationSpeedRange(1, 110)
                    .setFadeOut(100, new AccelerateInterpolator())
                    .emitWithGravity(view, 80, 2);
        } else { //Default
            // Snow is the fallback for every other chooser value, with a narrower downward speed
            // range than sakura.
            effect = new ParticleSystem(this, 20, R.drawable.effect_snow, 12000);
            effect.setAcceleration(0.000002f, 90)
                    .setSpeedByComponentsRange(-0.01f, 0.01f, 0.005f, 0.01f)
                    .setFadeOut(100, new AccelerateInterpolator())
                    .emitWithGravity(view, 80, 2);
        }
    }

    /**
     * Same teardown as the start of callEffect; leaving effect null means a later callEffect has
     * nothing to cancel.
     */
    public void destroyEffect() {
        if (effect != null) {
            effect.cancel();
        }
        effect = null;
    }

    protected void handleCropResult(@NonNull Intent result) {
        // A null output URI is ignored without any message.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            try {
                // The compressed, string-encoded image replaces whatever text was staged in the
                // send buffer.
                tempMessageHolder = ImageConverter.BitMapToString(SiliCompressor.with(this).getCompressBitmap(resultUri.toString()));

                // Images longer than 45000 characters once encoded are refused, yet the oversized
                // string still stays in tempMessageHolder.
                if (tempMessageHolder.length() > 45000) {
                    AppMsg.cancelAll();
                    AppMsg.makeText(this, getString(R.string.photo_msg_file_exceeded), new AppMsg.Style(3000, R.color.colorCloud)).show();
                } else {
                    // Within the limit, the recipient dialog takes over, with the image waiting in
                    // tempMessageHolder for the sendMessage overloads.
                    shareDialogHelper.showRecipientDialog();
                }
            } catch (IOException e) {
                AppMsg.cancelAll();
                // Shows the raw exception text instead of the generic error string the send
                // methods use.
                AppMsg.makeText(this, e.toString(), new AppMsg.Style(3000, R.color.colorCloud)).show();
            }
        }
    }
}
