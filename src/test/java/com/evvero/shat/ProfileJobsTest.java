/*
 * Drives the profile screens end to end under Robolectric, through AppHost's launch, follow,
 * settle and idle calls. The tests cover first start, creating a profile, paid editing and the
 * More dialog. The checks are made on the screens shown and on the values read back through
 * Cogwheel. The helpers tap one view inside a list row and then idle. edit walks More to Profile
 * to Edit, and answerEdit fills in the form and accepts the pay prompt. PaidStore must be bound
 * before launch for coins to be bought.
 */
package com.evvero.shat;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evvero.shat.preference.Cogwheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    // Job 1: with no profile saved, MainActivity opens CreationActivity (new profile) and closes itself
    @Test
    public void firstStartOpensCreation() throws Exception {
        Activity front = AppHost.launch();
        assertTrue(front instanceof CreationActivity);
        // No saved profile means a new one, so there is nothing to cancel back to and the cancel
        // button is gone.
        assertEquals(View.GONE, front.findViewById(R.id.cancel_button).getVisibility());
        // Building MainActivity directly with no profile leaves it finishing, since it hands off
        // to CreationActivity.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    // Job 2: each error is told, the gender buttons fill the grid, the picked avatar and the new stats are saved
    @Test
    public void createProfile() throws Exception {
        Activity creation = AppHost.launch();
        // The cases are checked in this order, each typed and then sent by the create button.
        // There is an empty name, a 16-character name (one over 15), a space, and a valid "Bob"
        // with no avatar picked yet.
        String[][] errors = {{"", "Enter a name."}, {"abcdefghijklmnop", "A name can have at most 15 characters."},
                {"a b", "Use only letters and digits in your name."}, {"Bob", "Pick an avatar first."}};
        for (String[] error : errors) {
            type(creation, error[0]);
            creation.findViewById(R.id.create_button).performClick();
            assertTrue(error[1], AppHost.texts(creation).contains(error[1]));
        }
        RecyclerView grid = creation.findViewById(R.id.avatar_list);
        creation.findViewById(R.id.gender_m).performClick();
        // Both gender buttons fill the grid with 23 avatars.
        assertEquals(23, grid.getAdapter().getItemCount());
        creation.findViewById(R.id.gender_f).performClick();
        assertEquals(23, grid.getAdapter().getItemCount());
        // Taps position 4 of the female grid, which is saved below as 34. In editProfile, position
        // 5 of the male grid is saved as 5.
        tap(creation.getWindow().getDecorView(), R.id.avatar_list, 4, R.id.avatar);
        creation.findViewById(R.id.create_button).performClick();

        assertTrue(AppHost.follow(creation) instanceof MainActivity);
        Cogwheel saved = AppHost.preferences();
        // Every default is -1 or "", so a key that was never saved fails its assert instead of
        // passing on a zero default.
        assertEquals("Bob", saved.get("namae", ""));
        assertEquals(34, (int) saved.get("avdianxin", -1));
        assertEquals(50L, (long) saved.get("okan", -1L));
        assertEquals(1, (int) saved.get("rooma", -1));
        assertEquals(1, (int) saved.get("gaurda", -1));
        assertEquals(0L, (long) saved.get("lishi", -1L));
        assertEquals(0, (int) saved.get("sent", -1));
        assertEquals(0, (int) saved.get("recved", -1));
    }

    // Job 3: edit asks 100 coins; too few -> told, nothing saved; cancel saves nothing; bought coins -> charged, saved
    @Test
    public void editProfile() throws Exception {
        // The store is bound before launch so MainActivity connects to it.
        PaidStore store = new PaidStore().bind();
        AppHost.saveProfile("Ann", 33, 50);
        Cogwheel saved = AppHost.preferences();

        Activity edit = edit(AppHost.launch());
        assertEquals("Ann", ((EditText) edit.findViewById(R.id.name_input)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.cancel_button).getVisibility());
        // Ann has 50 coins, less than the 100 asked, so the edit is refused and namae stays "Ann".
        List<String> prompt = answerEdit(edit);
        assertEquals("Save the changes to your profile for 100 coins?", prompt.get(0));
        assertTrue(AppHost.texts(edit).contains("You do not have enough coins."));
        assertEquals("Ann", saved.get("namae", ""));

        AppHost.settle();
        // This token stands for a purchase that is already owned. Back on MainActivity it is
        // consumed and credited 130 coins, so 50 becomes 180.
        store.owned.put("t", "d_zio.1");
        edit.findViewById(R.id.cancel_button).performClick();
        Activity main = AppHost.follow(edit);
        AppHost.settle();
        assertEquals("Ann", saved.get("namae", ""));
        // Cancel saves no profile change, but the coins from the owned purchase still arrive.
        assertEquals(180L, (long) saved.get("okan", 0L));

        edit = edit(main);
        answerEdit(edit);
        assertTrue(AppHost.follow(edit) instanceof MainActivity);
        assertEquals("Bob", saved.get("namae", ""));
        assertEquals(5, (int) saved.get("avdianxin", 0));
        // 180 coins pay for the edit, leaving 80, and the name and avatar from answerEdit are
        // saved.
        assertEquals(80L, (long) saved.get("okan", 0L));
    }

    // Job 9: the More dialog shows the profile, and each option opens what it names
    @Test
    public void moreDialog() throws Exception {
        AppHost.saveProfile("Ann", 33, 70);
        AppHost.preferences().save("rooma", 2);
        AppHost.preferences().save("lishi", 25L);
        Activity main = AppHost.launch();
        View decor = main.getWindow().getDecorView();
        // Each path is a run of taps in the options list, for example {0, 1}: option 0 opens a
        // submenu in the same list, and 1 is tapped there. There are eight paths and seven dialog
        // ids. The last path, {3}, opens no dialog and is checked through the activity result
        // request after the loop.
        int[][] paths = {{1}, {4}, {0, 1}, {0, 2}, {2, 0}, {2, 1}, {2, 2}, {3}};
        int[] opens = {R.id.recycler_book, R.id.recycler_setting, R.id.recycler_avatar_effect, R.id.prompt_message,
                R.id.view_flipper, R.id.recycler_scent, R.id.empty_title};
        for (int i = 0; i < paths.length; i++) {
            main.findViewById(R.id.more_button).performClick();
            // Lets the delayed main-looper work from the click run before the dialog's views are
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(AppHost.texts(decor).containsAll(List.of("Ann", "Level 2", "70 coins")));
            // Level 2 has a ceiling of 100, so 25 saved by lishi fills 0.25 of the bar.
            assertEquals(0.25f, ((RoundCornerProgressBar) decor.findViewById(R.id.exp_bar)).getProgress(), 0.001f);
            assertEquals(R.drawable.girl_3, shadowOf(((ImageView) decor.findViewById(R.id.icon))
                    .getDrawable()).getCreatedFromResId());
            for (int position : paths[i]) {
                tap(decor, R.id.recycler_options, position, R.id.option_container);
            }
            if (i < opens.length) {
                // The newest dialog is the one the last tap opened. It is dismissed so the next
                // loop starts from a closed More dialog.
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                assertNotNull(dialog.findViewById(opens[i]));
                dialog.dismiss();
            }
        }
        // The final path {3} starts an activity for result with request code 2002.
        assertEquals(2002, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    private static void type(Activity activity, String name) {
        ((EditText) activity.findViewById(R.id.name_input)).setText(name);
    }

    // More -> Profile -> Edit, then the activity it starts
    private static Activity edit(Activity main) throws Exception {
        // Option 0 is tapped twice, once in the More list and once in the submenu it shows, which
        // together reach Edit.
        main.findViewById(R.id.more_button).performClick();
        tap(main.getWindow().getDecorView(), R.id.recycler_options, 0, R.id.option_container);
        tap(main.getWindow().getDecorView(), R.id.recycler_options, 0, R.id.option_container);
        return AppHost.follow(main);
    }

    // Name Bob, male avatar 5, create, ok on the pay prompt; returns the prompt's texts
    private static List<String> answerEdit(Activity edit) {
        type(edit, "Bob");
        edit.findViewById(R.id.gender_m).performClick();
        tap(edit.getWindow().getDecorView(), R.id.avatar_list, 5, R.id.avatar);
        edit.findViewById(R.id.create_button).performClick();
        // The prompt's texts are read before ok is clicked, while the prompt is still shown.
        Dialog prompt = ShadowDialog.getLatestDialog();
        List<String> texts = AppHost.texts(prompt.getWindow().getDecorView());
        prompt.findViewById(R.id.prompt_ok_button).performClick();
        AppHost.idle();
        return texts;
    }

    // Taps the given view of one item of the list found under root
    private static void tap(View root, int list, int item, int target) {
        // AppHost.row finds the row view at the given position in the list under root. Idling
        // after the click lets posted work finish before the next step.
        AppHost.row(root, list, item).findViewById(target).performClick();
        AppHost.idle();
    }
}
