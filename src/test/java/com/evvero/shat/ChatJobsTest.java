/*
 * Runs the chat features end to end. Each test saves Ann's profile and launches the app through
 * AppHost with a Peer listening. It then waits for the app's threads to settle and types, taps and
 * publishes peer packets. It checks the message list, the nearby list, saved preferences and what
 * the peer finds. Peer packets are built from BOB with Message.getUnparsed, and sent packets are
 * parsed again with Message and a one-key list. Helpers cover typing and sending, opening the
 * nearby list, entering a key and sharing a link to a chosen recipient.
 */
package com.evvero.shat;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvero.shat.model.Character;
import com.evvero.shat.model.Message;
import com.evvero.shat.model.Tag;
import com.google.android.gms.nearby.Nearby;
import com.scottyab.aescrypt.AESCrypt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evvero.shat.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * The sender of every packet that packet() builds.
     */
    private static final Character BOB = new Character("Bob", 2, 0, 0, 0, 1, 1);

    private MainActivity main;
    /**
     * Created before the app launches; in each test its first find is the app's impression packet.
     */
    private Peer peer;

    // Job 4: validation, then the packet goes out, shows as own, counters and level go up
    @Test
    public void sendsTypedMessage() throws Exception {
        // lishi starts at 98 so that one valid send raises rooma from 1 to 2 and resets lishi to
        // 0.
        AppHost.preferences().save("lishi", 98L);
        start();
        send("");
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.input_is_null)));
        // 51 characters, one over the limit. Like the empty text it is refused, so the peer still
        // finds only the impression.
        send("123456789012345678901234567890123456789012345678901");
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.input_exceeded_length)));
        assertEquals(Arrays.asList("2 00500000001001000Ann.0"), peer.found);

        send("hello");
        assertEquals(Arrays.asList("0 00500000001001000Ann.hello"), peer.found);
        assertEquals(Arrays.asList("Ann", "hello"), AppHost.texts(list()));
        // View type 0 marks the own message; peer messages use 1.
        assertEquals(0, list().getAdapter().getItemViewType(0));
        assertEquals(1, (int) AppHost.preferences().get("sent", 0));
        assertEquals(2, (int) AppHost.preferences().get("rooma", 0));
        assertEquals(0L, (long) AppHost.preferences().get("lishi", 9L));
    }

    // Job 5: the peer's impression, messages (plain, foreign key, known key) and card, then its leaving
    @Test
    public void receivesFromPeer() throws Exception {
        start();
        assertEquals(Arrays.asList("2 00500000001001000Ann.0"), peer.found);
        // The impression adds Bob to the nearby list only; the message list stays empty.
        com.google.android.gms.nearby.messages.Message impression = peer.publish(packet(2, 0, null, "0"));
        idle();
        assertEquals(1, main.nearbyAdapter.getItemCount());
        assertEquals(0, list().getAdapter().getItemCount());

        peer.publish(packet(0, 0, null, "hi"));
        // A packet on channel X under a key Ann lacks is dropped. The channel A packet under Ann5
        // is decrypted and shown with its letter.
        peer.publish(packet(1, 0, "X", AESCrypt.encrypt("XKEY", "hidden")));
        peer.publish(packet(1, 0, "A", AESCrypt.encrypt("Ann5", "for Ann")));
        // A type 4 card packet shows the card's name, Cid, and stores the card with phone 123
        // among the collected ones.
        peer.publish(packet(4, 0, null, "Cid_(NM)_123_(CA)_"));
        idle();
        assertEquals(Arrays.asList("Bob", "hi", "Bob", "A", "for Ann", "Bob", "Cid"), AppHost.texts(list()));
        assertEquals(1, list().getAdapter().getItemViewType(0));
        assertEquals(1, main.nearbyAdapter.getItemCount());
        assertEquals("123", main.getCollectedCards().get(0).realmGet$phone());

        // Withdrawing the impression removes Bob from the nearby list.
        Nearby.Messages.unpublish(peer.client, impression);
        idle();
        assertEquals(0, main.nearbyAdapter.getItemCount());
    }

    // Job 6: More -> share page -> Nearby, empty, with the peer and its distance, empty when it leaves
    @Test
    public void listsNearbyPeople() throws Exception {
        start();
        List<String> nobody = Arrays.asList(main.getString(R.string.layout_nobody));
        // Opened with nobody near, the dialog shows only the nobody text.
        openNearby();
        assertEquals(nobody, AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();

        com.google.android.gms.nearby.messages.Message impression = peer.publish(packet(2, 0, null, "0"));
        idle();
        openNearby();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Bob's row shows his name and distance, and the same open dialog falls back to the nobody
        // text when he leaves.
        assertEquals(Arrays.asList("Bob", "2"), AppHost.texts(dialog));
        Nearby.Messages.unpublish(peer.client, impression);
        idle();
        assertEquals(nobody, AppHost.texts(dialog));
    }

    // Job 7: pick a tag, send and receive with its icon, deselect, suggest (empty ignored)
    @Test
    public void tagsMessages() throws Exception {
        start();
        ImageView button = main.findViewById(R.id.tag_button);
        button.performClick();
        idle();
        // Row 3 of the tag sheet is the happy tag, and the tag button then shows its icon.
        AppHost.row(main.getWindow().getDecorView(), R.id.recycler_tags, 3).performClick();
        idle();
        assertTrue(isIcon(button, Tag.HAPPY));
        send("happy");
        // The sent packet carries the tag, and both the own message and the peer's tagged message
        // show the tag icon.
        assertEquals(Tag.HAPPY, new Message(peer.found.get(0), null).hashtag);
        peer.publish(packet(0, Tag.HAPPY, null, "me too"));
        idle();
        for (int i = 0; i < 2; i++) {
            View row = AppHost.row(list(), R.id.message_list, i);
            assertEquals(View.VISIBLE, row.findViewById(R.id.hash_container).getVisibility());
            assertTrue(isIcon(row.findViewById(R.id.tag_icon), Tag.HAPPY));
        }

        // Tapping the button while a tag is set deselects it instead of opening the sheet; the
        // next tap opens the sheet.
        button.performClick();
        idle();
        assertTrue(isIcon(button, Tag.NONE));
        assertTrue(AppHost.texts(main).contains(main.getString(R.string.tag_prompt_hashtag_deselected)));
        button.performClick();
        idle();
        View sheet = main.getWindow().getDecorView();
        sheet.findViewById(R.id.suggest_tag_button).performClick();
        // Submitting the empty suggestion logs nothing, so only the cats suggestion reaches the
        // analytics log.
        sheet.findViewById(R.id.submit_suggestion).performClick();
        ((EditText) sheet.findViewById(R.id.suggestion_input)).setText("cats");
        sheet.findViewById(R.id.submit_suggestion).performClick();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("tag_suggestion")) {
                logged.add(item.msg);
            }
        }
        assertEquals(1, logged.size());
        assertTrue(logged.get(0).contains("cats"));
    }

    // Job 8: key checks, channel letter, encrypted sending, dropping the key
    @Test
    public void usesPrivateChannel() throws Exception {
        start();
        main.findViewById(R.id.tag_button).performClick();
        idle();
        main.getWindow().getDecorView().findViewById(R.id.private_button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A key with non-letters, an empty key and a key of 13 letters are each refused, and the
        // dialog stays open.
        assertEquals(main.getString(R.string.private_pass_non_alpha), key(dialog, "AB-C"));
        assertEquals(main.getString(R.string.private_pass_non_alpha), key(dialog, ""));
        assertEquals(main.getString(R.string.private_pass_too_long), key(dialog, "ABCDEFGHIJKLM"));
        assertTrue(dialog.isShowing());
        // Lower-case abc is accepted and kept as ABC, and no analytics log entry may contain the
        // key.
        key(dialog, "abc");
        assertFalse(dialog.isShowing());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            assertFalse(item.msg.contains("ABC"));
        }
        TextView letter = main.findViewById(R.id.channel_display);
        // The channel letter is the key's first letter, and the tag button is hidden while a
        // channel is active.
        assertEquals("A", letter.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.tag_button).getVisibility());

        send("psst");
        String sent = peer.found.get(0);
        // A channel send is type 1 with letter A, and only ABC can read it.
        assertEquals("1A", sent.substring(0, 2));
        assertEquals("psst", read(sent, "ABC").message);
        assertFalse(read(sent, "XYZ").isActive);
        assertEquals(Arrays.asList("Ann", "A", "psst"), AppHost.texts(list()));

        // Tapping the letter drops the key, so the next send goes out plain as type 0.
        letter.performClick();
        idle();
        assertFalse(main.keys.contains("ABC"));
        send("open");
        assertEquals("0 00500000001001000Ann.open", peer.found.get(0));
    }

    // Job 21: someone (with nothing listed yet), everyone, secret
    @Test
    public void choosesRecipients() throws Exception {
        start();
        peer.publish(packet(2, 0, null, "0"));
        idle();
        // Someone lists nearby people. Picking Bob sends a packet that Bob2 can read and Ann5
        // cannot, and the link still shows in Ann's own list.
        recipient("http://c.d", R.id.card_someone);
        AppHost.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.recyclerNearby, 0).performClick();
        idle();
        assertEquals("http://c.d", read(peer.found.get(0), "Bob2").message);
        assertFalse(read(peer.found.get(0), "Ann5").isActive);
        assertEquals(Arrays.asList("Ann", "http://c.d"), AppHost.texts(list()));

        recipient("http://a.b", R.id.card_everyone);
        // Everyone sends the link plain, as a type 5 packet.
        assertEquals("5 00500000001001000Ann.http://a.b", peer.found.get(0));

        // Protected asks for a key: KEY1 gives channel K, and KEY2 cannot read the packet.
        recipient("http://e.f", R.id.card_protected);
        key(ShadowDialog.getLatestDialog(), "KEY1");
        Message secret = read(peer.found.get(0), "KEY1");
        assertEquals("K", secret.channel);
        assertEquals("http://e.f", secret.message);
        assertFalse(read(peer.found.get(0), "KEY2").isActive);
    }

    @Before
    public void profile() {
        // Ann with avatar 5 and 50 coins is saved before each test, so the launch finds an
        // existing profile.
        AppHost.saveProfile("Ann", 5, 50L);
    }

    private void start() throws Exception {
        peer = new Peer();
        main = (MainActivity) AppHost.launch();
        // Lets startup work finish before the test taps anything.
        AppHost.settle();
    }

    private void send(String text) {
        ((EditText) main.findViewById(R.id.message_input)).setText(text);
        main.findViewById(R.id.send_button).performClick();
        idle();
    }

    private static Message read(String packet, String key) {
        // A Message parsed with only this key; its isActive is false when this key cannot open the
        // packet.
        return new Message(packet, new ArrayList<>(Arrays.asList(key)));
    }

    private static String packet(int type, int tag, String channel, String body) {
        // Builds the text of a packet from Bob with the given type, tag and channel, as the peer
        // would publish it.
        return new Message(type, tag, channel, 0, BOB, body).getUnparsed();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.message_list);
    }

    private boolean isIcon(ImageView view, int tag) {
        // Drawables from the same resource share one ConstantState, so this tells which icon is
        // shown even though getTagIcon returns a separate drawable object.
        return view.getDrawable().getConstantState() == Tag.getTagIcon(main, tag).getConstantState();
    }

    // Types a key into the key dialog and taps okay; returns the message shown
    private String key(Dialog dialog, String key) {
        ((EditText) dialog.findViewById(R.id.input_key)).setText(key);
        dialog.findViewById(R.id.prompt_select_okay).performClick();
        List<String> texts = AppHost.texts(main);
        // The last text on screen is the newest message, the one the tap produced.
        return texts.get(texts.size() - 1);
    }

    private void openNearby() {
        main.findViewById(R.id.more_button).performClick();
        idle();
        // Row 2 of the More options opens the share page, and row 2 on that page opens the nearby
        // list.
        AppHost.row(main.getWindow().getDecorView(), R.id.recycler_options, 2).performClick();
        idle();
        AppHost.row(main.getWindow().getDecorView(), R.id.recycler_options, 2).performClick();
        idle();
    }

    // Share -> link with the given link, then the recipient dialog and the given choice
    private void recipient(String link, int choice) {
        main.findViewById(R.id.main_share_button).performClick();
        // The link card opens the link dialog; its okay leads to the recipient dialog, where the
        // given choice is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.card_link).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.link_input)).setText(link);
        dialog.findViewById(R.id.prompt_select_okay).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        idle();
    }
}
