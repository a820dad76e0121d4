/*
 * Robolectric tests of the rules the share flows rely on. They cover the Card text format, where
 * each field is followed by a marker such as _(NM)_, and how RealmActivity places cards in
 * numbered slots. They also check the Base64 round trip of a picture and the Scent and Tag lookup
 * tables. Each test builds its own data, so no state is shared between them.
 */
package com.evvero.shat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.evvero.shat.base.RealmActivity;
import com.evvero.shat.model.Scent;
import com.evvero.shat.model.Tag;
import com.evvero.shat.options.SocialEntry;
import com.evvero.shat.realm.Card;
import com.evvero.shat.utils.ImageConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules that jobs 15 to 20 rest on: card text, card slots, picture text, scent and tag lookups. */
@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {

    private static Card card(String text, boolean own) {
        // Every card made here gets avatar 4, with the text parsed by the card's field markers.
        return Card.convertStringToSocial(4, text, own);
    }

    @Test
    public void cardSocialTextBothWays() {
        Card card = card("Ann_(NM)_", true);
        card.realmSet$jobTitle("Cook");
        // An empty organization is left out of the text: no _(OR)_ appears below.
        card.realmSet$organization("");
        card.realmSet$email("old@x.org");
        // Entries are given in type order 4, 0, 3, 2 but come out sorted, and the email set above
        // does not appear after setSocial.
        card.setSocial(new ArrayList<>(Arrays.asList(new SocialEntry(4, "li"), new SocialEntry(0, "555"),
                new SocialEntry(3, "tw"), new SocialEntry(2, "fb"))));
        String text = Card.convertSocialToString(card);
        // The order is name, role, phone (type 0), FB (2), TW (3), LI (4), each value followed by
        // its marker.
        assertEquals("Ann_(NM)_Cook_(RO)_555_(CA)_fb_(FB)_tw_(TW)_li_(LI)_", text);

        Card back = card(text, false);
        // Parsing the text and writing it again gives the same text, so the format round-trips.
        assertEquals(text, Card.convertSocialToString(back));
        assertEquals(4, back.realmGet$avatar());
        assertFalse(back.realmGet$isOwn());
        List<String> socials = new ArrayList<>();
        for (SocialEntry entry : back.adaptSocials()) {
            socials.add(entry.getType() + entry.getValue());
        }
        // Each item is type followed by value, in ascending type order.
        assertEquals(Arrays.asList("0555", "2fb", "3tw", "4li"), socials);

        // A name marker with nothing before it gives an empty name, not null.
        assertEquals("", card("_(NM)_", false).realmGet$name());
        Card sparse = card("Bo_(NM)_Inn_(OR)_b@x.org_(MA)_", true);
        // Fields whose marker is missing stay null.
        assertEquals(Arrays.asList("Bo", null, "Inn", null, "b@x.org", null),
                Arrays.asList(sparse.realmGet$name(), sparse.realmGet$jobTitle(), sparse.realmGet$organization(),
                        sparse.realmGet$phone(), sparse.realmGet$email(), sparse.realmGet$linkedin()));
    }

    private static List<String> names(List<Card> cards) {
        List<String> names = new ArrayList<>();
        for (Card card : cards) {
            // id followed by name, so both slot and card show in one string.
            names.add(card.realmGet$id() + card.realmGet$name());
        }
        return names;
    }

    @Test
    public void slotIds() {
        // A bare RealmActivity serves as the card store.
        RealmActivity store = Robolectric.buildActivity(RealmActivity.class).create().get();
        store.saveCard(0, card("A_(NM)_", true));
        // The second save at slot 0 lands in slot 1, while the second save at slot 2 replaces the
        // card there: the list reads 0A, 1B, 2D.
        store.saveCard(0, card("B_(NM)_", true));
        store.saveCard(2, card("C_(NM)_", true));
        store.saveCard(2, card("D_(NM)_", true));
        // stickID gives the collected card id 1234, which keeps it apart from personal slots.
        store.saveCard(Card.stickID(card("Bob_(NM)_", false), 1234L));
        assertEquals(Arrays.asList("0A", "1B", "2D"), names(store.getPersonalCards()));
        assertEquals(Arrays.asList("1234Bob"), names(store.getCollectedCards()));

        store.deleteCard(1);
        assertFalse(store.hasCard(1));
        // getPersonalCard(1) returns the card at index 1 of the remaining personal cards, which is
        // slot 2, not slot 1.
        assertEquals("2D", names(Arrays.asList(store.getPersonalCard(1))).get(0));
        // With slots 0 and 2 taken, a save at slot 2 fills the freed slot 1.
        store.saveCard(2, card("E_(NM)_", true));
        // The cards are not sorted by id: the later-saved slot-1 card comes last.
        assertEquals(Arrays.asList("0A", "2D", "1234Bob", "1E"), names(store.getAllCards()));
    }

    @Test
    public void imageRoundTrip() {
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366aa);
        // The picture goes to a String and back, then its size and colour are checked.
        Bitmap back = ImageConverter.StringToBitMap(ImageConverter.BitMapToString(picture));
        assertEquals(Arrays.asList(40, 20), Arrays.asList(back.getWidth(), back.getHeight()));
        // A tolerance of 4 on the green channel allows for lossy encoding.
        assertEquals(0x66, Color.green(back.getPixel(20, 10)), 4);
        // An input that does not decode to a picture must give null rather than throw.
        assertNull(ImageConverter.StringToBitMap("bm90IGEgcGljdHVyZQ=="));
    }

    @Test
    public void scentAndTagLookups() {
        Context context = RuntimeEnvironment.getApplication();
        List<Integer> grid = Scent.getAdapter();
        Set<Integer> drawables = new HashSet<>();
        for (int scent : grid) {
            drawables.add(Scent.getDrawable(scent));
        }
        // The grid holds 50 scents, from 1 at index 0 to 50 at index 49, with 50 distinct
        // drawables, so no two scents share one.
        assertEquals(Arrays.asList(50, 1, 50, 50), Arrays.asList(grid.size(), grid.get(0), grid.get(49), drawables.size()));
        assertEquals(R.drawable.scent_angry_1, Scent.getDrawable(1));
        assertEquals(R.drawable.scent_wink, Scent.getDrawable(50));

        List<Integer> tags = Tag.getDisplay();
        Set<Integer> icons = new HashSet<>();
        for (int tag : tags) {
            icons.add(shadowOf(Tag.getTagIcon(context, tag)).getCreatedFromResId());
        }
        // 15 tags are displayed, NONE is not among them, and each has its own icon distinct from
        // the hashtag fallback.
        assertEquals(15, tags.size());
        assertFalse(tags.contains(Tag.NONE));
        assertEquals(15, icons.size());
        assertFalse(icons.contains(R.drawable.ic_hashtag));
        assertEquals(R.drawable.tag_glass, shadowOf(Tag.getTagIcon(context, Tag.ALCOHOL)).getCreatedFromResId());
        assertEquals(R.drawable.ic_hashtag, shadowOf(Tag.getTagIcon(context, Tag.NONE)).getCreatedFromResId());
        // An unknown tag value such as 99 falls back to the same hashtag icon as NONE.
        assertEquals(R.drawable.ic_hashtag, shadowOf(Tag.getTagIcon(context, 99)).getCreatedFromResId());
    }
}
