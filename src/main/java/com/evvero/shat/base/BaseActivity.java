/*
 * Base activity that ties three services to the activity lifecycle: Nearby Messages
 * publish/subscribe through a GoogleApiClient, in-app billing through a bound
 * IInAppBillingService, and Firebase Analytics events. onStart connects the client; its
 * onConnected callback subscribes and, after the first successful subscription, publishes the
 * user's character message. onStop removes the publication and subscription and then disconnects.
 * When the billing service connects, it loads product prices into products and consumes every
 * owned purchase, crediting coins in the static cogwheel store; a PURCHASES_UPDATED broadcast,
 * registered from onResume to onPause, repeats the consumption. Billing work runs on new threads
 * and posts its user messages back through runOnUiThread.
 */
package com.evvero.shat.base;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;
import com.devspark.appmsg.AppMsg;
import com.evvero.shat.R;
import com.evvero.shat.adapters.MessageAdapter;
import com.evvero.shat.internal.ShatLib;
import com.evvero.shat.model.Product;
import com.evvero.shat.preference.Cogwheel;
import com.evvero.shat.preference.handlers.CharacterHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.SubscribeOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the resolution screen that onConnectionFailed launches, so the result can
     * be told apart from the other request codes.
     */
    public static final int NEARBY_REQUEST = 1001;
    public static final int INVITE_REQUEST = 2002;
    /**
     * Matches the literal 3003 that startPurchaseItem passes as the request code for the billing
     * purchase screen.
     */
    public static final int IN_APP_PURCHASE = 3003;

    //Firebase
    public FirebaseAnalytics analytics;

    //In App Billing
    public ArrayList<Product> products = new ArrayList<>();
    /**
     * Caller-maintained selection state; only currentType and currentKey are read in this class,
     * by getChannel.
     */
    public int currentTag = 0;
    public int currentType = 0;
    public String currentKey = null;

    //Shat Variable
    public static Cogwheel cogwheel;
    /**
     * Null until onServiceConnected runs and set back to null on disconnect; every billing method
     * dereferences it, so none may run before the service has connected.
     */
    protected IInAppBillingService mService;
    /**
     * Not assigned in this class; it must be non-null before onStart, which calls connect on it
     * unconditionally.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Passed as is to every Nearby subscribe call; a null value reaches the Nearby API unchanged.
     */
    protected SubscribeOptions options;

    /**
     * The one message currently published, or null; publish and unpublish keep at most one
     * publication live.
     */
    protected Message mActiveMessage;
    /**
     * Must be assigned before onConnected fires, because subscribe and unsubscribe both pass it to
     * Nearby.
     */
    protected MessageListener mMessageListener;
    protected MessageAdapter adapter;

    //Flags
    protected boolean hasIABServiceInit = false;
    /**
     * Set as soon as subscribe is requested, not when Nearby confirms it, so unsubscribe can
     * cancel a request that is still pending.
     */
    protected boolean isSubscribed = false;
    /**
     * Once true, later subscriptions on this instance stop republishing the user's character
     * message; nothing in this class resets it.
     */
    protected boolean isImpressed = false;

    //Service Connection
    protected ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // The order matters: mService must be assigned before the two calls below, because
            // their threads read it immediately.
            mService = IInAppBillingService.Stub.asInterface(service);
            callPurchaseInfo();
            // Passing null starts the owned-items query from the beginning, so any purchase left
            // unconsumed from an earlier session is credited now.
            getPurchases(null);
            hasIABServiceInit = true;
        }
    };
    /**
     * Fires when the billing app reports changed purchases, such as a redeemed promo code, and
     * consumes whatever is now owned.
     */
    protected BroadcastReceiver redeemCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getPurchases(null);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        AppMsg.cancelAll();
        AppMsg.makeText(this, getString(R.string.service_msg_disconnection), new AppMsg.Style(3000, R.color.colorCloud)).show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // Launches the screen Google Play services offers for fixing the failure; its
                // result returns under NEARBY_REQUEST.
                connectionResult.startResolutionForResult(this, NEARBY_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                // The launch itself failed, so its own message is shown instead of the generic
                // one.
                alertFailConnection(e.getLocalizedMessage());
            }
        } else {
            alertFailConnection(null);
        }
    }


    //Start
    @Override
    protected void onStart() {
        super.onStart();
        // cogwheel is static, so the first subclass to start creates it and later activities reuse
        // the same instance.
        if (cogwheel == null) {
            cogwheel = new Cogwheel(this, new ShatLib().getPrefPass());
        }
        mGoogleApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter promoFilter = new IntentFilter(
                "com.android.vending.billing.PURCHASES_UPDATED");
        // Paired with the unregister in onPause, so the receiver stays registered only while the
        // activity is in the foreground.
        registerReceiver(redeemCodeReceiver, promoFilter);

    }

    //Pause
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is swallowed.
            unregisterReceiver(redeemCodeReceiver);
        } catch (java.lang.IllegalArgumentException ignored) {
        }
    }

    //Stop
    @Override
    protected void onStop() {
        // Unpublish and unsubscribe come before disconnect because both pass mGoogleApiClient to
        // Nearby.
        unpublish();
        unsubscribe();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    //Destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mService being non-null is used as the sign that the connection is still bound.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs on each reconnect of the client, so subscribing again here restores the
        // subscription that onStop removed.
        subscribe();
    }


    public void subscribe() {
        // Dropping any earlier subscription first keeps the same listener from being registered
        // twice.
        unsubscribe();
        Nearby.Messages.subscribe(mGoogleApiClient, mMessageListener, options).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                // Only the first successful subscription publishes; a failed one leaves
                // isImpressed false, so the next onConnected tries again.
                if (status.isSuccess() && !isImpressed) {
                    publish(new com.evvero.shat.model.Message(CharacterHandler.getUserCharacter(cogwheel)).getUnparsed());
                    isImpressed = true;
                }
            }
        });
        isSubscribed = true;
    }

    public void unsubscribe() {
        if (isSubscribed) {
            Nearby.Messages.unsubscribe(mGoogleApiClient, mMessageListener);
            isSubscribed = false;
        }
    }

    /**
     * Replaces the active publication: the old message is removed before the new one's bytes, in
     * the platform default charset, are published.
     */
    public void publish(String message) {
        unpublish();
        mActiveMessage = new Message(message.getBytes());

        Nearby.Messages.publish(mGoogleApiClient, mActiveMessage)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (!status.isSuccess()) {

                            AppMsg.cancelAll();
                            AppMsg.makeText(BaseActivity.this, getString(R.string.service_message_send_fail), new AppMsg.Style(3000, R.color.colorCloud)).show();
                        }
                    }
                });

        // Logged once the publish request is issued, before its result is known, so it also counts
        // publishes that later fail.
        logEvent("nearby_publish", "n010", "publish", "1");
    }

    public void unpublish() {
        if (mActiveMessage != null) {
            Nearby.Messages.unpublish(mGoogleApiClient, mActiveMessage);
            mActiveMessage = null;
        }
    }


    /**
     * A null reason shows the generic connection-failed text; any other value is shown verbatim.
     * Both paths log the same analytics event.
     */
    protected void alertFailConnection(String reason) {
        if (reason == null) {
            AppMsg.cancelAll();
            AppMsg.makeText(this, getString(R.string.service_msg_connection_failed), new AppMsg.Style(3000, R.color.colorCloud)).show();
        } else {
            AppMsg.cancelAll();
            AppMsg.makeText(this, reason, new AppMsg.Style(3000, R.color.colorCloud)).show();
        }

        logEvent("nearby_failed", "n020", "failed", "1");
    }

    /**
     * Queries prices for the three fixed SKUs on a new thread and appends one Product per returned
     * entry. The list is never cleared here, so each call adds entries again; a non-zero response
     * adds nothing and shows no message.
     */
    protected void callPurchaseInfo() {
        Thread purchaseInfo = new Thread(new Runnable() {
            public void run() {

                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add("d_zio.1");
                skuList.add("d_z1o.5");
                skuList.add("d_zlo.01");
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                try {
                    // Version 3 of the billing API for the product type "inapp"; RESPONSE_CODE 0
                    // means success.
                    Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                        for (String thisResponse : responseList) {
                            // A malformed entry throws JSONException, which ends the loop, so the
                            // remaining entries are skipped.
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");

                            products.add(new Product(sku, price));
                        }
                    }
                } catch (RemoteException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppMsg.cancelAll();
                            AppMsg.makeText(BaseActivity.this, getString(R.string.service_msg_unknown_error), new AppMsg.Style(3000, R.color.colorCloud)).show();
                        }
                    });
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppMsg.cancelAll();
                            AppMsg.makeText(BaseActivity.this, getString(R.string.service_msg_unknown_error), new AppMsg.Style(3000, R.color.colorCloud)).show();
                        }
                    });
                }

            }
        });
        purchaseInfo.start();
    }

    /**
     * Asks billing for a purchase intent on a new thread. Code 0 opens the purchase screen under
     * request code 3003; 2, 4 and 7 each show their own message, and any other code is silently
     * ignored.
     */
    public void startPurchaseItem(final String SKU) {
        Thread purchaseThread = new Thread(new Runnable() {

            public void run() {
                try {
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), SKU, "inapp", "");
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    switch (buyIntentBundle.getInt("RESPONSE_CODE")) {
                        case 0:
                            startIntentSenderForResult(pendingIntent.getIntentSender(), 3003, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                            break;
                        case 2:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppMsg.cancelAll();
                                    AppMsg.makeText(BaseActivity.this, getString(R.string.service_msg_not_connected), new AppMsg.Style(3000, R.color.colorCloud)).show();
                                }
                            });
                            break;
                        case 4:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppMsg.cancelAll();
                                    AppMsg.makeText(BaseActivity.this, getString(R.string.service_msg_billing_unpurchasable), new AppMsg.Style(3000, R.color.colorCloud)).show();
                                }
                            });
                            break;
                        case 7:
                            // Code 7 first reruns getPurchases so the owned copy gets consumed and
                            // credited, then asks the user to try again.
                            getPurchases(null);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppMsg.cancelAll();
                                    AppMsg.makeText(BaseActivity.this, getString(R.string.service_msg_billing_retry), new AppMsg.Style(3000, R.color.colorCloud)).show();
                                }
                            });
                            break;
                    }
                } catch (RemoteException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppMsg.cancelAll();
                            AppMsg.makeText(BaseActivity.this, getString(R.string.service_msg_remote_exception), new AppMsg.Style(3000, R.color.colorCloud)).show();
                        }
                    });
                } catch (IntentSender.SendIntentException ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppMsg.cancelAll();
                            AppMsg.makeText(BaseActivity.this, getString(R.string.service_msg_billing_intent_exception), new AppMsg.Style(3000, R.color.colorCloud)).show();
                        }
                    });
                }
            }
        });
        purchaseThread.start();

        // Logged as soon as the thread starts, so it records attempts, not completed sales.
        logEvent("shop_purchase", "n100", "start_sale", "1");
    }

    /**
     * Blocking consume; callers must already be off the UI thread. Only a response of 0 credits
     * coins and shows success. An unrecognised SKU is still consumed, but credits nothing.
     */
    protected void consumeItemThreadless(final String sku, final String token) {
        try {
            int response = mService.consumePurchase(3, getPackageName(), token);

            if (response == 0) {
                if (sku.equals("d_zio.1")) {
                    // Example: with no stored balance, updateCoin reads the default 50, adds 130
                    // and saves 180.
                    updateCoin(130L);
                } else if (sku.equals("d_z1o.5")) {
                    updateCoin(560L);
                } else if (sku.equals("d_zlo.01")) {
                    updateCoin(1100L);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppMsg.cancelAll();
                        AppMsg.makeText(BaseActivity.this, getString(R.string.shop_msg_success), new AppMsg.Style(3000, R.color.colorCloud)).show();
                    }
                });
            }
        } catch (RemoteException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppMsg.cancelAll();
                    AppMsg.makeText(BaseActivity.this, getString(R.string.service_msg_remote_exception), new AppMsg.Style(3000, R.color.colorCloud)).show();
                }
            });
        }
    }

    /**
     * Thread wrapper for consumeItemThreadless, for callers on the UI thread.
     */
    protected void startConsumeItem(final String sku, final String token) {
        Thread consumeThread = new Thread(new Runnable() {
            public void run() {
                consumeItemThreadless(sku, token);
            }
        });
        consumeThread.start();
    }

    /**
     * Fetches owned in-app items on a new thread and consumes each in turn; cont is forwarded as
     * the continuation token, and null asks for the first page.
     */
    protected void getPurchases(final String cont) {
        Thread purchaseThread = new Thread(new Runnable() {

            public void run() {
                try {
                    Bundle ownedItems;
                    if (cont == null) {
                        ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                    } else {
                        ownedItems = mService.getPurchases(3, getPackageName(), "inapp", cont);
                    }
                    int response = ownedItems.getInt("RESPONSE_CODE");

                    if (response == 0) {
                        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                        // purchaseDataList and ownedSkus are read index by index, so entry i of
                        // each is taken as the same purchase.
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String purchaseData = purchaseDataList.get(i);
                            String sku = ownedSkus.get(i);
                            try {
                                JSONObject jo = new JSONObject(purchaseData);
                                String token = jo.getString("purchaseToken");

                                // Consumption happens one item at a time on this worker thread, so
                                // each item is credited before the next is read.
                                consumeItemThreadless(sku, token);
                            } catch (JSONException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppMsg.cancelAll();
                                        AppMsg.makeText(BaseActivity.this, getString(R.string.service_msg_unknown_error), new AppMsg.Style(3000, R.color.colorCloud)).show();
                                    }
                                });
                            }
                        }
                    }

                } catch (RemoteException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppMsg.cancelAll();
                            AppMsg.makeText(BaseActivity.this, getString(R.string.service_msg_remote_exception), new AppMsg.Style(3000, R.color.colorCloud)).show();
                        }
                    });
                }
            }
        });
        purchaseThread.start();
    }

    /**
     * Read-modify-write on the "okan" entry; a missing entry counts as 50, so the first credit
     * starts from 50 rather than 0.
     */
    protected void updateCoin(final long addedCoin) {
        final long latestCoin = cogwheel.get("okan", Long.valueOf(50L));
        cogwheel.save("okan", (latestCoin + addedCoin));
    }

    protected String getChannel() {
        // Standard messages have no channel. Any other type uses the first character of
        // currentKey, which must then be non-null and non-empty: "abc" gives "a".
        return currentType == com.evvero.shat.model.Message.Type.TYPE_STANDARD ? null : currentKey.substring(0, 1);
    }

    /**
     * Puts id, name and status under Firebase's ITEM_ID, ITEM_NAME and VALUE keys and logs them
     * under topic; analytics is set in onCreate, so this must not run before it.
     */
    public void logEvent(final String topic, final String id, final String name, final String status) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.VALUE, status);

        analytics.logEvent(topic, bundle);
    }
}
