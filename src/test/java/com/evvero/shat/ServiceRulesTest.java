package com.evvero.shat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    private final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
    private final Map<String, String> owned = new LinkedHashMap<>();
    private int buyAnswer;
    private MainActivity main;

    // The effect list ticks only the entry whose id is the saved one: 0 snow, 1 petals, any other none
    @Test
    public void effectSelection() {
        for (int saved = 0; saved < 3; saved++) {
            List<Previewer> effects = PreviewerLists.getAvatarEffects(RuntimeEnvironment.getApplication(), saved);
            assertEquals("Snow", effects.get(0).title);
            assertEquals("Petals", effects.get(1).title);
            for (int i = 0; i < 2; i++) {
                assertEquals(i, effects.get(i).id);
                assertEquals(i == saved, effects.get(i).isSelected);
            }
        }
    }

    // The More pages list their options in the order the dialog dispatches; the settings rows follow enoa
    @Test
    public void optionListsAndSettingRows() throws Exception {
        launch();
        assertEquals(Arrays.asList("Profile", "Card book", "Share", "Invite friends", "Settings"), labels(Option.createOptions(main)));
        assertEquals(Arrays.asList("Edit profile", "Room effect", "Become invisible"), labels(Option.createProfileOptions(main)));
        assertEquals(Arrays.asList("Photo, contact, card or link", "Scent", "People nearby"), labels(Option.createShareOptions(main)));

        ArrayList<SettingItem> rows = Option.createSettingOptions(main);
        assertEquals(2, rows.size());
        assertEquals("Animations", rows.get(0).title);
        assertTrue(rows.get(0).isEnabled);
        assertFalse(rows.get(0).isNotUsed);
        assertEquals("Version 1.0", rows.get(1).title);
        assertTrue(rows.get(1).isNotUsed);
        AppHost.preferences().save("enoa", false);
        assertFalse(Option.createSettingOptions(main).get(0).isEnabled);
    }

    // Each consumed product adds its coins (130, 560, 1100), any other id none; a failed consumption adds nothing
    @Test
    public void purchasesByProductId() throws Exception {
        owned.put("a", "d_zio.1");
        owned.put("b", "d_z1o.5");
        owned.put("c", "d_zlo.01");
        owned.put("d", "d_other");
        launch();
        assertTrue(owned.isEmpty());
        assertEquals(1840L, coins());

        shadowOf(main).callOnActivityResult(3003, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"d_zio.1\",\"purchaseToken\":\"a\"}"));
        settle();
        assertEquals(1840L, coins());
    }

    // The store's refusals are told; an item already owned is consumed and counted
    @Test
    public void buyAnswers() throws Exception {
        launch();
        String[] told = {"The store did not answer. Please try again.", "The store is not available right now.",
                "This item cannot be bought right now.", "You already own this item. It is being added, please try again."};
        int[] answers = {-1, 2, 4, 7};
        for (int i = 0; i < answers.length; i++) {
            buyAnswer = answers[i];
            main.startPurchaseItem("d_zio.1");
            settle();
            assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains(told[i]));
        }
        owned.put("a", "d_zio.1");
        main.startPurchaseItem("d_zio.1");
        settle();
        assertTrue(owned.isEmpty());
        assertEquals(180L, coins());
    }

    private long coins() {
        return AppHost.preferences().get("okan", 0L);
    }

    private static List<String> labels(List<OptionItem> options) {
        List<String> labels = new ArrayList<>();
        for (OptionItem option : options) {
            labels.add(option.label);
        }
        return labels;
    }

    // Starts the app with a profile of 50 coins and a store that answers getBuyIntent with buyAnswer
    // (-1 throws) and consumes what is owned
    private void launch() throws Exception {
        IInAppBillingService store = new IInAppBillingService.Stub() {
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle answer = new Bundle();
                answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return answer;
            }

            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
                    throws RemoteException {
                if (buyAnswer < 0) {
                    throw new RemoteException();
                }
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", buyAnswer);
                return answer;
            }

            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return owned.remove(purchaseToken) != null ? 0 : 8;
            }

            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> data = new ArrayList<>();
                for (Map.Entry<String, String> e : owned.entrySet()) {
                    data.add("{\"purchaseToken\":\"" + e.getKey() + "\"}");
                }
                Bundle answer = new Bundle();
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.values()));
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", data);
                return answer;
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Store"), store.asBinder());
        AppHost.saveProfile("Ann", 3, 50L);
        main = (MainActivity) AppHost.launch();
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
