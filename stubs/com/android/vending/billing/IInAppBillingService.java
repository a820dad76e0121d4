/*
 * Stand-in for the in-app billing interface (version 3) of the Play Store. A binder that holds the
 * interface itself, such as a test's own Stub, is used as it is; any other store answers unpaid:
 * nothing for sale, nothing owned, every purchase refused.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder instanceof IInAppBillingService) {
                return (IInAppBillingService) binder;
            }
            return new Stub() {
                // Response codes: 0 OK, 4 item unavailable, 8 item not owned
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                    return answer(0, "DETAILS_LIST");
                }

                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    return answer(4);
                }

                public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                    return 8;
                }

                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    return answer(0, "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST");
                }
            };
        }

        // A bundle with the response code and the named lists, all empty
        private static Bundle answer(int code, String... lists) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            for (String list : lists) {
                bundle.putStringArrayList(list, new ArrayList<String>());
            }
            return bundle;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
