/*
 * Wraps a Play Billing client for subscriptions. The constructor connects at once. When setup
 * succeeds, the listener first hears onBillingClientSetupFinished and then gets the subscriptions
 * already owned through onPurchasesUpdated. initiatePurchaseFlow looks up the product and opens
 * the purchase screen; its outcome comes back through this class's own onPurchasesUpdated and goes
 * to the same listener method. destroy ends the connection and nulls the client, so it has to be
 * the last call.
 */
package net.myoji_yurai.util.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Google Play課金の窓口。接続できたら持っている購入を、購入が終わったらその購入をリスナーに伝える
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // setListener(this) routes every purchase result to onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any setup code other than OK nothing is reported, so the listener never gets
                // setup-finished or owned purchases.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    // 持っている定期購入を伝える
    private void queryPurchases() {
        // The list reaches the listener only with an OK code; on any other code it is dropped.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mBillingUpdatesListener.onPurchasesUpdated(purchases);
            }
        });
    }

    /**
     * 定期購入skuの購入を始める。結果はonPurchasesUpdatedに届く
     */
    public void initiatePurchaseFlow(String sku) {
        // Product details are fetched first because launchBillingFlow takes a SkuDetails, not a
        // bare sku string.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // An error, a null list or an empty list (for example, an unknown sku) only logs a
            // warning. No purchase screen opens and the listener is not called.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                    || skuDetailsList == null || skuDetailsList.isEmpty()) {
                Log.w(TAG, "no product " + sku);
                return;
            }
            // Only one sku was asked for, so the first entry is that product.
            SkuDetails skuDetails = skuDetailsList.get(0);
            mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel or an error arrives with a non-OK code and is only logged. An OK code with a
        // null list is logged too, as code 0.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else {
            Log.w(TAG, "purchase not made: " + billingResult.getResponseCode());
        }
    }

    public void destroy() {
        // The null check makes a second destroy call do nothing.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
