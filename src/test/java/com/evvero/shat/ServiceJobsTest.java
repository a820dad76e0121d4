package com.evvero.shat;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.android.vending.billing.IInAppBillingService;
import com.plattysoft.leonids.ParticleSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    private final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
    private MainActivity main;

    // Job 10: the saved effect runs and is ticked; a tap previews, close keeps the old one, select saves kusem
    @Test
    public void roomEffect() throws Exception {
        AppHost.saveProfile("Ann", 3, 50L);
        AppHost.preferences().save("kusem", 1);
        launch();
        assertEquals(R.drawable.effect_petal, main.effect.drawableRes);
        assertTrue(main.effect.emitting);

        more(0, 1);
        View list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_avatar_effect);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.purchased).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.purchased).getVisibility());
        assertEquals(Arrays.asList("Snow", "Petals"), AppHost.texts(list));
        ParticleSystem saved = main.effect;
        click(row(list, 0));
        assertEquals(R.drawable.effect_snow, main.effect.drawableRes);
        assertFalse(saved.emitting);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.prompt_select_close));
        assertEquals(R.drawable.effect_petal, main.effect.drawableRes);
        assertEquals(1, (int) AppHost.preferences().get("kusem", 0));

        more(0, 1);
        click(row(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_avatar_effect), 0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.prompt_select_button));
        assertEquals(0, (int) AppHost.preferences().get("kusem", 1));
        assertEquals(R.drawable.effect_snow, main.effect.drawableRes);
        assertTrue(main.effect.emitting);
    }

    // Job 11: too few coins is told and changes nothing; 15 coins pay for it and the peer loses the app
    @Test
    public void invisibility() throws Exception {
        Peer peer = new Peer();
        AppHost.saveProfile("Ann", 3, 14L);
        launch();
        assertEquals(1, peer.found.size());

        more(0, 2);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(prompt.getWindow().getDecorView()).contains("Hide from people nearby for 15 coins?"));
        click(prompt.findViewById(R.id.prompt_ok_button));
        assertTrue(texts().contains("You do not have enough coins."));
        assertEquals(14L, (long) AppHost.preferences().get("okan", 0L));
        assertEquals(1, peer.found.size());

        AppHost.preferences().save("okan", 15L);
        more(0, 2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.prompt_ok_button));
        assertEquals(0L, (long) AppHost.preferences().get("okan", 50L));
        assertTrue(peer.found.isEmpty());
    }

    // Job 12: the switch shows enoa, saves it and starts or stops the effect; the version row opens the credits
    @Test
    public void settings() throws Exception {
        AppHost.saveProfile("Ann", 3, 50L);
        AppHost.preferences().save("enoa", false);
        launch();
        assertNull(main.effect);

        more(4);
        Dialog settings = ShadowDialog.getLatestDialog();
        View list = settings.findViewById(R.id.recycler_setting);
        Switch toggle = (Switch) row(list, 0).findViewById(R.id.setting_switch);
        assertEquals(Arrays.asList("Animations", "", "Version 1.0"), AppHost.texts(list));
        assertFalse(toggle.isChecked());
        click(toggle);
        assertTrue((Boolean) AppHost.preferences().get("enoa", false));
        assertTrue(main.effect.emitting);
        click(toggle);
        assertFalse((Boolean) AppHost.preferences().get("enoa", true));
        assertNull(main.effect);

        click(row(list, 1));
        assertFalse(settings.isShowing());
        assertTrue(texts().contains("Credits"));
    }

    // Job 13: Invite starts the invite intent for request 2002; a cancelled invite is told
    @Test
    public void invite() throws Exception {
        AppHost.saveProfile("Ann", 3, 50L);
        launch();
        more(3);
        ShadowActivity.IntentForResult invite = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.appinvite.INVITE", invite.intent.getAction());
        assertEquals(2002, invite.requestCode);
        shadowOf(main).receiveResult(invite.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertTrue(texts().contains("The invitation was not sent."));
    }

    // Job 14: with the store answering unpaid, each shop button says the coins cannot be bought
    @Test
    public void shopUnpaid() throws Exception {
        AppHost.saveProfile("Ann", 3, 50L);
        launch();
        Dialog shop = shop();
        for (int id : new int[]{R.id.buy_100, R.id.buy_500, R.id.buy_1000}) {
            click(shop.findViewById(id));
            assertTrue(texts().contains("This item cannot be bought right now."));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertFalse(texts().contains("This item cannot be bought right now."));
        }
        assertEquals(Arrays.asList("130 coins", "560 coins", "1100 coins"), AppHost.texts(shop.getWindow().getDecorView()));
        assertEquals(50L, (long) AppHost.preferences().get("okan", 0L));
    }

    // Jobs 14 and 23: a paid store's prices show; a purchase is consumed and adds coins; an owned one is consumed on resume
    @Test
    public void shopPaid() throws Exception {
        Store store = new Store();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Store"), store);
        AppHost.saveProfile("Ann", 3, 50L);
        launch();

        Dialog shop = shop();
        assertEquals(Arrays.asList(Store.PRICES), AppHost.texts(shop.getWindow().getDecorView()));
        click(shop.findViewById(R.id.buy_500));
        assertEquals(3003, shadowOf(main).getLastIntentSenderRequest().requestCode);
        shadowOf(main).callOnActivityResult(3003, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"d_z1o.5\",\"purchaseToken\":\"token-d_z1o.5\"}"));
        settle();
        assertTrue(store.owned.isEmpty());
        assertEquals(610L, (long) AppHost.preferences().get("okan", 0L));
        assertTrue(texts().contains("Thank you! Your coins have been added."));

        store.owned.put("gift", "d_zlo.01");
        getInstrumentation().callActivityOnPause(main);
        getInstrumentation().callActivityOnResume(main);
        settle();
        assertTrue(store.owned.isEmpty());
        assertEquals(1710L, (long) AppHost.preferences().get("okan", 0L));
    }

    // A store that sells the three coin packs; what is bought stays owned (by token) until it is consumed
    private static class Store extends IInAppBillingService.Stub {
        static final String[] IDS = {"d_zio.1", "d_z1o.5", "d_zlo.01"};
        static final String[] PRICES = {"$0.99", "$3.99", "$6.99"};
        final Map<String, String> owned = new LinkedHashMap<>();

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + id + "\",\"price\":\"" + PRICES[Arrays.asList(IDS).indexOf(id)] + "\"}");
            }
            Bundle answer = answer(0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            owned.put("token-" + sku, sku);
            Bundle answer = answer(0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.remove(purchaseToken) != null ? 0 : 8;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>();
            for (Map.Entry<String, String> e : owned.entrySet()) {
                data.add("{\"productId\":\"" + e.getValue() + "\",\"purchaseToken\":\"" + e.getKey() + "\"}");
            }
            Bundle answer = answer(0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.values()));
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", data);
            return answer;
        }

        private static Bundle answer(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            return bundle;
        }
    }

    private void launch() throws Exception {
        main = (MainActivity) AppHost.launch();
        settle();
    }

    private List<String> texts() {
        return AppHost.texts(main.getWindow().getDecorView());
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
            click(row(main.getWindow().getDecorView().findViewById(R.id.recycler_options), position));
        }
    }

    // The row at the given position of a list, laid out
    private View row(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    // Waits for the threads the app started, then runs what they posted to the main thread
    private void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(5000);
                }
            }
        }
        shadowOf(getMainLooper()).idle();
    }
}
