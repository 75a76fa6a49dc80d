/*
 * Stand-in for the in-app billing service (stubs/, see README): no store is reached. Setup
 * succeeds, the inventory holds no purchase and a purchase answers unpaid. Only a test's own call
 * to setSubscribedForTest makes the inventory and the purchase report the subscription.
 */
package com.pelnetia.catchew.util.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingHelper {
    /** Response the stand-in gives a purchase: subscriptions are not available here. */
    static final int SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    private static String subscribedSku;

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the store then reports this product as bought. Null clears it. */
    public static void setSubscribedForTest(String sku) {
        subscribedSku = sku;
    }

    public void setDebugLogging(boolean enable) {
    }

    public void startSetup(SetupFinishedCallback callback) {
        callback.onSetupFinished(new BillingResult(0));
    }

    public void queryInventoryAsync(InventoryCallback callback) {
        callback.onInventoryReceived(new BillingResult(0), new BillingInventory(subscribedSku));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseFinishedCallback callback, String payload) {
        if (sku.equals(subscribedSku)) {
            callback.onPurchaseFinished(new BillingResult(0), new BillingPurchase(sku));
        } else {
            callback.onPurchaseFinished(new BillingResult(SUBSCRIPTIONS_NOT_AVAILABLE), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
