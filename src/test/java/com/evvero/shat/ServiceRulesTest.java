/*
 * Robolectric tests of three sets of rules: which avatar effect is ticked, the labels and order of
 * the More option lists and settings rows, and how coins come from store purchases. One PaidStore
 * instance per test is bound inside launch(), so a test fills its owned map or sets buyAnswer
 * before the step that reads it. launch() saves a 50-coin profile, starts the main activity and
 * settles pending work. Coin totals are then read back from the "okan" preference, so every
 * expected number is 50 plus what the purchases added.
 */
package com.evvero.shat;

import android.app.Activity;
import android.content.Intent;

import com.evvero.shat.options.Option;
import com.evvero.shat.options.OptionItem;
import com.evvero.shat.options.Previewer;
import com.evvero.shat.options.PreviewerLists;
import com.evvero.shat.options.SettingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    /**
     * JUnit makes a new test-class instance for each test method, so each test starts with an
     * empty owned map and its own store.
     */
    private final PaidStore store = new PaidStore();
    /**
     * Only launch() sets this, so any test that uses it must call launch() first.
     */
    private MainActivity main;

    // The effect list ticks only the entry whose id is the saved one: 0 snow, 1 petals, any other none
    @Test
    public void effectSelection() {
        // saved runs 0, 1 and 2; with 2, neither entry may be ticked.
        for (int saved = 0; saved < 3; saved++) {
            List<Previewer> effects = PreviewerLists.getAvatarEffects(RuntimeEnvironment.getApplication(), saved);
            assertEquals("Snow", effects.get(0).title);
            assertEquals("Petals", effects.get(1).title);
            for (int i = 0; i < 2; i++) {
                assertEquals(i, effects.get(i).id);
                // For example, with saved = 1 entry 0 gives false and entry 1 gives true.
                assertEquals(i == saved, effects.get(i).isSelected);
            }
        }
    }

    // The More pages list their options in the order the dialog dispatches; the settings rows follow enoa
    @Test
    public void optionListsAndSettingRows() throws Exception {
        launch();
        // The lists are built from the running activity, so their labels come from its string
        // resources.
        assertEquals(Arrays.asList("Profile", "Card book", "Share", "Invite friends", "Settings"), labels(Option.createOptions(main)));
        assertEquals(Arrays.asList("Edit profile", "Room effect", "Become invisible"), labels(Option.createProfileOptions(main)));
        assertEquals(Arrays.asList("Photo, contact, card or link", "Scent", "People nearby"), labels(Option.createShareOptions(main)));

        ArrayList<SettingItem> rows = Option.createSettingOptions(main);
        assertEquals(2, rows.size());
        assertEquals("Animations", rows.get(0).title);
        // By default the first row is switched on and in use, and the version row is marked as not
        // used.
        assertTrue(rows.get(0).isEnabled);
        assertFalse(rows.get(0).isNotUsed);
        assertEquals("Version 1.0", rows.get(1).title);
        assertTrue(rows.get(1).isNotUsed);
        // Rows are rebuilt after "enoa" is saved as false, and the Animations row then reads
        // disabled, so each build takes the current preference.
        AppHost.preferences().save("enoa", false);
        assertFalse(Option.createSettingOptions(main).get(0).isEnabled);
    }

    // Each consumed product adds its coins (130, 560, 1100), any other id none; a failed consumption adds nothing
    @Test
    public void purchasesByProductId() throws Exception {
        // Owned purchases are keyed by purchase token and map to product ids; "d_other" stands for
        // an id the app gives no coins for.
        store.owned.put("a", "d_zio.1");
        store.owned.put("b", "d_z1o.5");
        store.owned.put("c", "d_zlo.01");
        store.owned.put("d", "d_other");
        launch();
        // Startup consumes every owned purchase, which leaves the map empty.
        assertTrue(store.owned.isEmpty());
        // 50 + 130 + 560 + 1100 + 0 = 1840.
        assertEquals(1840L, coins());

        // 3003 is the purchase request code, and the extra names token "a". Startup already
        // consumed that token, so this consumption fails and the total must stay at 1840.
        shadowOf(main).callOnActivityResult(3003, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"d_zio.1\",\"purchaseToken\":\"a\"}"));
        // Lets the consumption work finish before the coins are read.
        AppHost.settle();
        assertEquals(1840L, coins());
    }

    // The store's refusals are told; an item already owned is consumed and counted
    @Test
    public void buyAnswers() throws Exception {
        launch();
        String[] told = {"The store did not answer. Please try again.", "The store is not available right now.",
                "This item cannot be bought right now.", "You already own this item. It is being added, please try again."};
        // Each answer is paired with the message at the same index in told.
        int[] answers = {-1, 2, 4, 7};
        for (int i = 0; i < answers.length; i++) {
            store.buyAnswer = answers[i];
            main.startPurchaseItem("d_zio.1");
            AppHost.settle();
            // A refusal only shows a message; the test asks nothing of the coins here.
            assertTrue(AppHost.texts(main).contains(told[i]));
        }
        // buyAnswer is still 7 from the loop, so this buy hits the already-owned case with an
        // owned item present.
        store.owned.put("a", "d_zio.1");
        main.startPurchaseItem("d_zio.1");
        AppHost.settle();
        assertTrue(store.owned.isEmpty());
        // 50 + 130 for d_zio.1 = 180; the owned item has been consumed and counted once.
        assertEquals(180L, coins());
    }

    private long coins() {
        // Returns 0 when no coins were ever saved.
        return AppHost.preferences().get("okan", 0L);
    }

    private static List<String> labels(List<OptionItem> options) {
        List<String> labels = new ArrayList<>();
        for (OptionItem option : options) {
            labels.add(option.label);
        }
        return labels;
    }

    // Starts the app with a profile of 50 coins and the paid store
    private void launch() throws Exception {
        // The store is bound before launch so that the activity's startup queries reach it.
        store.bind();
        AppHost.saveProfile("Ann", 3, 50L);
        main = (MainActivity) AppHost.launch();
        // Startup work, such as consuming owned purchases, runs here before the test goes on.
        AppHost.settle();
    }
}
