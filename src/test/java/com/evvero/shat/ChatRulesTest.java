/*
 * Checks, under Robolectric, the chat rules that sit below the screens. Packets written by
 * Message.getUnparsed are read back by the Message(String, keys) constructor, and encrypted text
 * is opened with a list of keys. The file also covers message length checks and the two list
 * adapters. MessageAdapter needs Fresco initialized before it is built, and NearbyAdapter reports
 * its last removal through an ItemSelectListener. Each test builds its own objects and shares only
 * the Character BOB.
 */
package com.evvero.shat;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.evvero.shat.adapters.MessageAdapter;
import com.evvero.shat.adapters.NearbyAdapter;
import com.evvero.shat.model.Character;
import com.evvero.shat.model.Message;
import com.evvero.shat.utils.MessageValidator;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.scottyab.aescrypt.AESCrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    /**
     * Shared sender for every packet in this file, so that packets built in different tests name
     * the same character.
     */
    private static final Character BOB = new Character("Bob", 12, 3, 45, 6, 7, 123);

    // Message.getUnparsed layout, parsed back by Message and Character; malformed packets
    @Test
    public void packetLayoutParsesBack() {
        String packet = new Message(0, 15, null, 8, BOB, "a.b").getUnparsed();
        // A null channel is written as a space in the second character. Style 8 and hashtag 15 are
        // part of the packet, and the parse below gets them back.
        assertEquals("0 31245060807123015Bob.a.b", packet);
        Message parsed = new Message(packet, null);
        assertTrue(parsed.isActive);
        // A packet read from a string is never the reader's own, even though it was written here.
        assertFalse(parsed.isOwn);
        assertEquals(" ", parsed.channel);
        assertEquals(8, parsed.style);
        assertEquals(15, parsed.hashtag);
        assertEquals("a.b", parsed.message);
        assertTrue(parsed.character.isSameCharacter(BOB));
        // The first two characters are the type and the channel, so type 1 with channel "A" gives
        // "1A".
        assertEquals("1A", new Message(1, 0, "A", 0, BOB, "x").getUnparsed().substring(0, 2));

        // The malformed cases are: empty, cut short, a letter where the type digit goes, and a
        // name with no "." and message after it. Each must give an inactive message with empty
        // text, an empty name and the space channel, not an exception.
        for (String bad : new String[] {"", "0 3124506", "x 31245060807123015Bob.hi", "0 31245060807123015Bob"}) {
            Message failed = new Message(bad, null);
            assertFalse(failed.isActive);
            assertEquals("", failed.message);
            assertEquals("", failed.character.name);
            assertEquals(" ", failed.channel);
        }
    }

    // Type 1 decrypts whole, other types after the leading "."; no working key leaves it inactive
    @Test
    public void decryptsWithFirstKeyThatWorks() throws Exception {
        // Type 1 puts the whole cipher text after the name, encrypted under KEY2.
        String secret = new Message(1, 0, "K", 0, BOB, AESCrypt.encrypt("KEY2", "hi")).getUnparsed();
        // KEY1 fails on this text, so the message is only read if the next key in the list is also
        // tried.
        Message read = new Message(secret, keys("KEY1", "KEY2"));
        assertTrue(read.isActive);
        assertEquals("hi", read.message);
        // No working key, an empty list and a null list all leave the message inactive.
        assertFalse(new Message(secret, keys("KEY1")).isActive);
        assertFalse(new Message(secret, keys()).isActive);
        assertFalse(new Message(secret, null).isActive);

        // The three-argument constructor is used with type 5, and the cipher text, encrypted under
        // "Bob12", follows a leading ".".
        String personal = new Message(5, BOB, "." + AESCrypt.encrypt("Bob12", "http://a.b")).getUnparsed();
        assertEquals("http://a.b", new Message(personal, keys("KEY1", "Bob12")).message);
        assertFalse(new Message(personal, keys("KEY1")).isActive);
    }

    // 1 to 50 characters
    @Test
    public void validatesMessages() {
        assertFalse(MessageValidator.isMessageValid(null));
        assertTrue(MessageValidator.isMessageNull(null));
        assertFalse(MessageValidator.isMessageValid(""));
        assertTrue(MessageValidator.isMessageEmpty(""));
        assertTrue(MessageValidator.isMessageValid("x"));
        // new char[50] gives 50 NUL characters, so only the length is checked: 50 passes and 51
        // fails.
        assertTrue(MessageValidator.isMessageValid(new String(new char[50])));
        assertFalse(MessageValidator.isMessageValid(new String(new char[51])));
        assertTrue(MessageValidator.isMessageLong(new String(new char[51])));
    }

    // contains by character and packet; a recycled row hides the previous row's channel and save button
    @Test
    public void messageAdapterFindsAndBinds() {
        Application app = RuntimeEnvironment.getApplication();
        // nativeLibraryDir is pointed at the cache directory before Fresco.initialize runs. Fresco
        // must be initialized before the MessageAdapter below is built.
        app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        Fresco.initialize(app);
        MessageAdapter adapter = new MessageAdapter(app);
        // An empty adapter finds nothing.
        assertFalse(adapter.contains("0 31245060007123000Bob.hi"));
        adapter.addMessage(new Message(0, 0, "A", 0, BOB, "hi"));
        adapter.addMessage(new Message(0, BOB, "hi"));
        // The two added messages differ in channel, "A" and the constructor's default. Both
        // packets, with a space and with "A" in the second place, are found.
        assertTrue(adapter.contains("0 31245060007123000Bob.hi"));
        assertTrue(adapter.contains("0A31245060007123000Bob.hi"));
        // Changing only the text ("ho") or only the name ("Ben") gives no match.
        assertFalse(adapter.contains("0 31245060007123000Bob.ho"));
        assertFalse(adapter.contains("0 31245060007123000Ben.hi"));

        MessageAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        // Position 0 has channel "A", so the channel box shows. Binding the same holder to
        // position 1, which has no channel, must hide it again.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.hash_container.getVisibility());
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.hash_container.getVisibility());

        // The same type 3 packet is added twice, at positions 2 and 3, so the save state has to
        // belong to each row and not to the packet text.
        adapter.addMessage(new Message("3 31245060007123000Bob.AAAA", null));
        adapter.addMessage(new Message("3 31245060007123000Bob.AAAA", null));
        MessageAdapter.ViewHolder received = adapter.onCreateViewHolder(new FrameLayout(app), 1);
        adapter.onBindViewHolder(received, 3);
        // Save is clicked on position 3 only. Rebinding to 2 shows the button, and rebinding to 3
        // hides it again.
        received.save.performClick();
        adapter.onBindViewHolder(received, 2);
        assertEquals(View.VISIBLE, received.save.getVisibility());
        adapter.onBindViewHolder(received, 3);
        assertEquals(View.GONE, received.save.getVisibility());
    }

    // each person once; onZero only when the last one leaves
    @Test
    public void nearbyAdapterAddsAndRemoves() {
        // A one-element array lets the anonymous listener count onZero calls.
        final int[] zero = {0};
        NearbyAdapter adapter = new NearbyAdapter(RuntimeEnvironment.getApplication(), new ArrayList<Character>());
        adapter.setSelectionListener(new NearbyAdapter.ItemSelectListener() {
            @Override
            public void onClick(Character character) {
            }

            @Override
            public void onZero() {
                zero[0]++;
            }
        });
        String bob = "2 31245060807123015Bob.0";
        adapter.add(new Character(bob));
        // The second add of the same packet is ignored, so Bob and Ben give a count of 2.
        adapter.add(new Character(bob));
        adapter.add(new Character("2 31245060807123015Ben.0"));
        assertEquals(2, adapter.getItemCount());
        // Removing someone who was never added changes nothing.
        adapter.remove("2 31245060807123015Cid.0");
        adapter.remove(bob);
        assertEquals(1, adapter.getItemCount());
        assertEquals(0, zero[0]);
        // A type 0 packet with other text still removes Ben, so removal matches the character and
        // not the whole packet. Only now, with the list empty, does onZero fire once.
        adapter.remove("0 31245060807123015Ben.hi");
        assertEquals(0, adapter.getItemCount());
        assertEquals(1, zero[0]);
    }

    /**
     * Varargs are copied into a mutable ArrayList. keys() with no arguments gives an empty list,
     * which is not the same case as null.
     */
    private static ArrayList<String> keys(String... keys) {
        return new ArrayList<>(Arrays.asList(keys));
    }
}
