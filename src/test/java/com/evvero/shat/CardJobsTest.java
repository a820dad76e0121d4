/*
 * Drives the card features of the running app through its dialogs. Each test checks what a
 * listening Peer receives, what the screen shows and what is saved. Each test starts the app with
 * start(50L), then taps views inside the newest dialog or sheet the way a user would, idling the
 * main looper wherever a tap posts work. The private helpers open the card dialog, read its
 * current flipper page and tap a view by id.
 */
package com.evvero.shat;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.evvero.shat.adapters.BookAdapter;
import com.evvero.shat.base.DialogActivity;
import com.evvero.shat.realm.Card;
import com.ramotion.foldingcell.FoldingCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.evvero.shat.AppHost.idle;
import static com.evvero.shat.AppHost.texts;
import static com.evvero.shat.ShareJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18, 19 and 20 of JOBS.md: business cards, the card book, scents. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /** More, the share page, share, card: the card dialog. */
    private static Dialog cards(DialogActivity main) {
        more(main, 2, 0);
        dialog().findViewById(R.id.card_card).performClick();
        // Returns the newest dialog, the one the card tap opened, not the menu dialog shown before
        // it.
        return dialog();
    }

    private static View page(Dialog cards) {
        // Each slot is a page of a ViewFlipper, so only the page now shown is read; other slots
        // are reached with selection_right.
        return ((ViewFlipper) cards.findViewById(R.id.view_flipper)).getCurrentView();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void cardJob() throws Exception {
        DialogActivity main = start(50L);
        Peer peer = new Peer();
        Dialog cards = cards(main);
        // An empty slot shows only the add prompt, and trying to send it is refused with a
        // message.
        assertEquals(Arrays.asList("Add a card"), AppHost.texts(page(cards)));
        tap(cards, R.id.prompt_select_okay);
        assertTrue(texts(main).contains("This slot is empty. Add a card first."));
        page(cards).findViewById(R.id.card_empty_add).performClick();
        View form = sheet(main);
        form.findViewById(R.id.prompt_select_okay).performClick();
        assertTrue(texts(main).contains("Enter a name for the card."));
        ((EditText) form.findViewById(R.id.input_name)).setText("Ann Lee");
        ((EditText) form.findViewById(R.id.input_job)).setText("Cook");
        // Choosing the call kind twice must leave one contact row; the second pick is refused with
        // the duplicate message.
        for (int i = 0; i < 2; i++) {
            form.findViewById(R.id.add_social_button).performClick();
            form.findViewById(R.id.social_call).performClick();
        }
        assertTrue(texts(main).contains("The card already has this kind of contact."));
        RecyclerView socials = form.findViewById(R.id.recycler_creation);
        assertEquals(1, socials.getChildCount());
        ((EditText) socials.getChildAt(0).findViewById(R.id.social_input)).setText("555 0101");
        // Saving leads to the recipient dialog. Choosing everyone publishes a type 4 packet whose
        // body lists each field followed by its marker: _(NM)_ after the name, _(RO)_ after the
        // job, _(CA)_ after the phone.
        form.findViewById(R.id.prompt_select_okay).performClick();
        tap(dialog(), R.id.card_everyone);
        idle();
        assertEquals(Arrays.asList("4" + ANN + "Ann Lee_(NM)_Cook_(RO)_555 0101_(CA)_"), peer.found);

        cards = cards(main);
        assertEquals("Ann Lee", AppHost.texts(page(cards)).get(0));
        // While the card is locked, edit and delete are both refused with one message. After
        // unlocking, edit opens the form filled with the saved card.
        page(cards).findViewById(R.id.card_option).performClick();
        tap(cards, R.id.card_action_lock);
        assertTrue(texts(main).contains("Card locked."));
        tap(cards, R.id.card_action_edit);
        tap(cards, R.id.card_action_delete);
        assertTrue(texts(main).contains("This card is locked. Unlock it to edit or delete it."));
        tap(cards, R.id.card_action_lock);
        assertTrue(texts(main).contains("Card unlocked."));
        tap(cards, R.id.card_action_edit);
        form = sheet(main);
        assertEquals("Ann Lee", ((EditText) form.findViewById(R.id.input_name)).getText().toString());
        ((EditText) form.findViewById(R.id.input_org)).setText("Inn");
        form.findViewById(R.id.prompt_select_okay).performClick();
        // Closing the recipient dialog after the edit sends nothing. The new organisation is
        // checked later, in the card that is sent.
        tap(dialog(), R.id.prompt_select_close);

        cards = cards(main);
        // Okay on a filled slot opens the recipient dialog directly. A protected send asks for a
        // key, and the packet's second character is K, the first letter of KEY1.
        tap(cards, R.id.prompt_select_okay);
        tap(dialog(), R.id.card_protected);
        Dialog key = dialog();
        ((EditText) key.findViewById(R.id.input_key)).setText("KEY1");
        tap(key, R.id.prompt_select_okay);
        idle();
        assertTrue(peer.found.get(0).startsWith("4K"));
        // The own message row shows the name, the channel letter, and the card's name and
        // organisation, so the edit saved Inn.
        assertEquals(Arrays.asList("Ann", "K", "Ann Lee", "Inn"), AppHost.texts(row(main, 1)));

        cards = cards(main);
        page(cards).findViewById(R.id.card_option).performClick();
        tap(cards, R.id.card_action_delete);
        assertTrue(texts(main).contains("Card deleted."));
        // Deleting the only card leaves getAllCards empty.
        assertEquals(0, main.getAllCards().size());
    }

    /** Tries to open the locked second slot for 100 coins. */
    private static void payForSlot(DialogActivity main) {
        Dialog cards = cards(main);
        tap(cards, R.id.selection_right);
        // The second slot starts locked: okay is refused, and tapping its lock asks to confirm a
        // price of 100 coins.
        assertEquals(Arrays.asList("Unlock this slot for 100 coins"), AppHost.texts(page(cards)));
        tap(cards, R.id.prompt_select_okay);
        assertTrue(texts(main).contains("This slot is locked. Unlock it with coins first."));
        page(cards).findViewById(R.id.card_lock_container).performClick();
        Dialog pay = dialog();
        assertEquals(Arrays.asList("Unlock this card slot for 100 coins?"), AppHost.texts(pay.findViewById(R.id.prompt_message)));
        tap(pay, R.id.prompt_ok_button);
    }

    @Test
    public void slotJob() throws Exception {
        DialogActivity main = start(50L);
        payForSlot(main);
        assertTrue(texts(main).contains("You do not have enough coins."));
        // With 50 coins the payment fails. After the balance is raised to 150, the second try
        // succeeds and leaves 150 - 100 = 50.
        AppHost.preferences().save("okan", 150L);
        payForSlot(main);
        assertEquals(50L, (long) AppHost.preferences().get("okan", 0L));
        // The card dialog is still the newest dialog after paying, and the unlocked second slot
        // now offers to add a card.
        Dialog cards = dialog();
        tap(cards, R.id.selection_right);
        assertEquals(Arrays.asList("Add a card"), AppHost.texts(page(cards)));

        // Cards are saved straight into both slots, without the form, so that after slot 0 is
        // deleted the remaining card can be checked.
        main.saveCard(0, Card.convertStringToSocial(3, "Ann_(NM)_", true));
        main.saveCard(1, Card.convertStringToSocial(3, "Bo_(NM)_555_(CA)_", true));
        cards = cards(main);
        page(cards).findViewById(R.id.card_option).performClick();
        tap(cards, R.id.card_action_delete);
        // After the first card is deleted, the page that opens first shows Bo's card, so the
        // remaining card has moved forward.
        cards = cards(main);
        page(cards).findViewById(R.id.card_option).performClick();
        tap(cards, R.id.card_action_edit);
        assertEquals("Bo", ((EditText) sheet(main).findViewById(R.id.input_name)).getText().toString());
    }

    @Test
    public void bookJob() throws Exception {
        DialogActivity main = start(50L);
        main.saveCard(0, Card.convertStringToSocial(3, "Ann Lee_(NM)_Cook_(RO)_", true));
        new Peer().publish("4 00500000001001000Bob.Bob Ray_(NM)_555 0199_(CA)_bob@x.org_(MA)_https://fb.example/bob_(FB)_");
        idle();
        // The book lists the own card first and the card received from the peer after it.
        more(main, 1);
        idle();
        RecyclerView rows = dialog().findViewById(R.id.recycler_book);
        assertEquals(Arrays.asList("Ann Lee"), AppHost.texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("Bob Ray"), AppHost.texts(rows.getChildAt(1)));

        FoldingCell cell = rows.getChildAt(1).findViewById(R.id.folding_cell);
        // Unfolding the cell shows Bob's contacts in the order of his packet: phone, email, then
        // the FB link.
        cell.findViewById(R.id.card_more).performClick();
        idle();
        assertTrue(cell.isUnfolded());
        RecyclerView socials = cell.findViewById(R.id.recycler_social);
        socials.getChildAt(0).performClick();
        // The call row needs a permission first; granting request 105 lets ACTION_CALL start, with
        // the space in the number encoded as %20.
        grant(main, 105);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555%200199"), call.getData());
        socials.getChildAt(1).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());
        socials.getChildAt(2).performClick();
        assertEquals(Uri.parse("https://fb.example/bob"), shadowOf(main).getNextStartedActivity().getData());
        cell.findViewById(R.id.card_hide).performClick();
        idle();
        assertFalse(cell.isUnfolded());

        // Rebinding the holder that showed position 0 with Bob's card, which has no job or
        // organisation, must leave content_descript empty rather than keep anything position 0 put
        // there.
        BookAdapter.ViewHolder first = (BookAdapter.ViewHolder) rows.getChildViewHolder(rows.getChildAt(0));
        ((BookAdapter) rows.getAdapter()).onBindViewHolder(first, 1);
        assertEquals("", first.content_descript.getText().toString());
    }

    @Test
    public void scentJob() throws Exception {
        DialogActivity main = start(50L);
        Peer peer = new Peer();
        more(main, 2, 1);
        idle();
        RecyclerView grid = dialog().findViewById(R.id.recycler_scent);
        // The scent grid holds 50 entries; tapping entry 7 publishes a type 6 packet whose body is
        // just the index.
        assertEquals(50, grid.getAdapter().getItemCount());
        grid.getChildAt(7).performClick();
        idle();
        assertEquals(Arrays.asList("6" + ANN + "7"), peer.found);
        ImageView shown = row(main, 0).findViewById(R.id.scent_img);
        // The sent scent appears in the first message row with scent_dead_2, the picture chosen
        // for index 7.
        assertEquals(R.drawable.scent_dead_2, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }
}
