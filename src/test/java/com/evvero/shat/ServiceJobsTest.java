/*
 * Tests the services reached from MainActivity's More dialog under Robolectric. These are the room
 * effect, invisibility, settings, invites and the coin shop. launch stores a profile and sets the
 * shared field main, and more, shop and click all act on that activity. click settles the looper
 * after each tap, so every assert sees the state after posted work has run. A Peer subscribed
 * before launch and a bound PaidStore observe the app from outside.
 */
package com.evvero.shat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.plattysoft.leonids.ParticleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * Set by launch and used by every helper, so launch has to run first in each test.
     */
    private MainActivity main;

    // Job 10: the saved effect runs and is ticked; a tap previews, close keeps the old one, select saves kusem;
    // with animations off, none runs after select
    @Test
    public void roomEffect() throws Exception {
        // kusem 1 is saved before launch, so the petal effect is running from the start.
        AppHost.preferences().save("kusem", 1);
        launch(50L);
        assertEquals(R.drawable.effect_petal, main.effect.drawableRes);
        assertTrue(main.effect.emitting);

        more(0, 1);
        View list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_avatar_effect);
        // Row 1, the saved effect, is ticked and row 0 is not.
        assertEquals(View.VISIBLE, AppHost.row(list, R.id.recycler_avatar_effect, 1).findViewById(R.id.purchased).getVisibility());
        assertEquals(View.INVISIBLE, AppHost.row(list, R.id.recycler_avatar_effect, 0).findViewById(R.id.purchased).getVisibility());
        assertEquals(Arrays.asList("Snow", "Petals"), AppHost.texts(list));
        // Tapping Snow previews it. The petal system that was running stops emitting and a new
        // snow system replaces it.
        ParticleSystem saved = main.effect;
        click(AppHost.row(list, R.id.recycler_avatar_effect, 0));
        assertEquals(R.drawable.effect_snow, main.effect.drawableRes);
        assertFalse(saved.emitting);
        // Close brings back the saved petal effect and leaves kusem at 1.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.prompt_select_close));
        assertEquals(R.drawable.effect_petal, main.effect.drawableRes);
        assertEquals(1, (int) AppHost.preferences().get("kusem", 0));

        more(0, 1);
        click(AppHost.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.recycler_avatar_effect, 0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.prompt_select_button));
        assertEquals(0, (int) AppHost.preferences().get("kusem", 1));
        assertEquals(R.drawable.effect_snow, main.effect.drawableRes);
        assertTrue(main.effect.emitting);

        more(4);
        // Row 0 of settings is the Animations switch, which turns the effects off here.
        click(AppHost.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.recycler_setting, 0).findViewById(R.id.setting_switch));
        more(0, 1);
        click(AppHost.row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.recycler_avatar_effect, 1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.prompt_select_button));
        assertEquals(1, (int) AppHost.preferences().get("kusem", 0));
        // Selecting Petals still saves kusem 1, but with animations off no effect is created.
        assertNull(main.effect);
    }

    // Job 11: too few coins is told and changes nothing; 15 coins pay for it and the peer loses the app
    @Test
    public void invisibility() throws Exception {
        Peer peer = new Peer();
        launch(14L);
        // The peer subscribed before launch, so it has found the one packet the app publishes.
        assertEquals(1, peer.found.size());

        more(0, 2);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(prompt.getWindow().getDecorView()).contains("Hide from people nearby for 15 coins?"));
        click(prompt.findViewById(R.id.prompt_ok_button));
        assertTrue(AppHost.texts(main).contains("You do not have enough coins."));
        // 14 coins are under the 15 asked, so the balance and the peer's view stay unchanged.
        assertEquals(14L, (long) AppHost.preferences().get("okan", 0L));
        assertEquals(1, peer.found.size());

        AppHost.preferences().save("okan", 15L);
        more(0, 2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.prompt_ok_button));
        assertEquals(0L, (long) AppHost.preferences().get("okan", 50L));
        // 15 coins pay exactly, leaving 0, and the app's packet is lost by the peer.
        assertTrue(peer.found.isEmpty());
    }

    // Job 12: the switch shows enoa, saves it and starts or stops the effect; the version row opens the credits
    @Test
    public void settings() throws Exception {
        AppHost.preferences().save("enoa", false);
        launch(50L);
        // enoa false at launch means no effect is created.
        assertNull(main.effect);

        more(4);
        Dialog settings = ShadowDialog.getLatestDialog();
        // The rows as laid out in the dialog's own window: each title whole on one line
        ViewGroup list = settings.findViewById(R.id.recycler_setting);
        assertEquals(Arrays.asList("Animations", "", "Version 1.0"), AppHost.texts(list));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(1, ((TextView) list.getChildAt(i).findViewById(R.id.setting_title)).getLineCount());
        }
        Switch toggle = list.getChildAt(0).findViewById(R.id.setting_switch);
        assertFalse(toggle.isChecked());
        click(toggle);
        // Switching on saves enoa true and starts an effect. Switching off saves false and removes
        // the effect.
        assertTrue((Boolean) AppHost.preferences().get("enoa", false));
        assertTrue(main.effect.emitting);
        click(toggle);
        assertFalse((Boolean) AppHost.preferences().get("enoa", true));
        assertNull(main.effect);

        // Child 1 is the version row. It closes the settings dialog and shows the credits.
        click(list.getChildAt(1));
        assertFalse(settings.isShowing());
        assertTrue(AppHost.texts(main).contains("Credits"));
    }

    // Job 13: Invite starts the invite intent for request 2002; a cancelled invite is told
    @Test
    public void invite() throws Exception {
        launch(50L);
        more(3);
        ShadowActivity.IntentForResult invite = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.appinvite.INVITE", invite.intent.getAction());
        assertEquals(2002, invite.requestCode);
        // Only a cancelled result on request 2002 is fed back, which leads to the not-sent
        // message.
        shadowOf(main).receiveResult(invite.intent, Activity.RESULT_CANCELED, null);
        AppHost.settle();
        assertTrue(AppHost.texts(main).contains("The invitation was not sent."));
    }

    // Job 14: with the store answering unpaid, each shop button says the coins cannot be bought
    @Test
    public void shopUnpaid() throws Exception {
        launch(50L);
        Dialog shop = shop();
        for (int id : new int[]{R.id.buy_100, R.id.buy_500, R.id.buy_1000}) {
            click(shop.findViewById(id));
            // With no store bound, each button shows the same message, which is gone after 5
            // seconds of idle time.
            assertTrue(AppHost.texts(main).contains("This item cannot be bought right now."));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertFalse(AppHost.texts(main).contains("This item cannot be bought right now."));
        }
        // Without store prices, the buttons keep their coin labels, and the balance stays at 50.
        assertEquals(Arrays.asList("130 coins", "560 coins", "1100 coins"), AppHost.texts(shop.getWindow().getDecorView()));
        assertEquals(50L, (long) AppHost.preferences().get("okan", 0L));
    }

    // Jobs 14 and 23: a paid store's prices show; a purchase is consumed and adds coins; an owned one is consumed on resume
    @Test
    public void shopPaid() throws Exception {
        PaidStore store = new PaidStore().bind();
        launch(50L);

        Dialog shop = shop();
        // The three store prices are shown in the order of IDS.
        assertEquals(Arrays.asList(PaidStore.PRICES), AppHost.texts(shop.getWindow().getDecorView()));
        click(shop.findViewById(R.id.buy_500));
        assertEquals(3003, shadowOf(main).getLastIntentSenderRequest().requestCode);
        // The buy starts a request with code 3003. Its answer carries the token that getBuyIntent
        // recorded, so that purchase is consumed and "d_z1o.5", the 560-coin pack, adds to 50 to
        // give 610.
        shadowOf(main).callOnActivityResult(3003, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"d_z1o.5\",\"purchaseToken\":\"token-d_z1o.5\"}"));
        AppHost.settle();
        assertTrue(store.owned.isEmpty());
        assertEquals(610L, (long) AppHost.preferences().get("okan", 0L));
        assertTrue(AppHost.texts(main).contains("Thank you! Your coins have been added."));

        // This token stands for a purchase made elsewhere. After pause and resume it is consumed,
        // and 610 + 1100 = 1710.
        store.owned.put("gift", "d_zlo.01");
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        AppHost.settle();
        assertTrue(store.owned.isEmpty());
        assertEquals(1710L, (long) AppHost.preferences().get("okan", 0L));
    }

    // Starts the app with a saved profile (Ann, avatar 3) of the given coins
    private void launch(long coins) throws Exception {
        // The profile is saved before launch so MainActivity opens instead of CreationActivity.
        AppHost.saveProfile("Ann", 3, coins);
        main = (MainActivity) AppHost.launch();
        AppHost.settle();
    }

    // Opens the More dialog's shop
    private Dialog shop() throws Exception {
        click(main.findViewById(R.id.more_button));
        click(main.getWindow().getDecorView().findViewById(R.id.shop_button));
        return ShadowDialog.getLatestDialog();
    }

    // Opens the More dialog and taps the option at each position in turn
    private void more(int... positions) throws Exception {
        click(main.findViewById(R.id.more_button));
        for (int position : positions) {
            // Each tap looks up the options list again, since a tap can replace what the list
            // shows.
            click(AppHost.row(main.getWindow().getDecorView(), R.id.recycler_options, position));
        }
    }

    private void click(View view) throws InterruptedException {
        view.performClick();
        AppHost.settle();
    }
}
