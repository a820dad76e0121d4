/*
 * A fake in-app billing service that the tests bind in place of the store. bind registers this
 * object with Robolectric, so the app's bind intent connects to it. Prices come from the parallel
 * IDS and PRICES arrays. A buy answered with code 0 records a token in owned, and owned is listed
 * by getPurchases and emptied by consumePurchase. Tests also put tokens into owned directly to act
 * as purchases made elsewhere.
 */
package com.evvero.shat;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** A paid store for the tests: sells the three coin packs; what is bought stays owned (by token) until consumed. */
public class PaidStore extends IInAppBillingService.Stub {
    /**
     * IDS and PRICES are paired by index, so "d_z1o.5" sells for "$3.99".
     */
    static final String[] IDS = {"d_zio.1", "d_z1o.5", "d_zlo.01"};
    static final String[] PRICES = {"$0.99", "$3.99", "$6.99"};
    /** The products owned, by purchase token. */
    final Map<String, String> owned = new LinkedHashMap<>();
    /** The response code of getBuyIntent; below 0 it throws. */
    int buyAnswer;

    /** Binds this store for MainActivity's bind intent. */
    PaidStore bind() {
        // Robolectric hands this stub to a bindService call whose intent matches this action and
        // package. The component name is what the app's connection receives.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Store"), this);
        return this;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            // An id missing from IDS gives index -1, and reading PRICES then throws.
            details.add("{\"productId\":\"" + id + "\",\"price\":\"" + PRICES[Arrays.asList(IDS).indexOf(id)] + "\"}");
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException {
        // A negative buyAnswer throws. Any other code other than 0 is returned without a
        // BUY_INTENT.
        if (buyAnswer < 0) {
            throw new RemoteException();
        }
        Bundle answer = answer(buyAnswer);
        if (buyAnswer == 0) {
            // A purchase is owned under "token-" plus the sku. For example, buying "d_z1o.5"
            // stores "token-d_z1o.5", the token ServiceJobsTest sends back.
            owned.put("token-" + sku, sku);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent(), PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Returns 0 when the token was owned and is now removed, and 8 otherwise, so a second
        // consume of the same token gets 8.
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        // owned is a LinkedHashMap, so the item list and data list come out in the same order, the
        // order of purchase.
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
