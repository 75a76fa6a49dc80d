/*
 * Second step of billing startup: once setup reports success it requests the inventory
 * asynchronously and hands it to the manager's InventoryHandler. A failed setup ends the chain
 * here.
 */
package com.pelnetia.catchew.model;

import com.pelnetia.catchew.util.billing.BillingResult;

class SetupFinishedHandler
        implements SetupFinishedListener {
    final SubscriptionManager manager;

    SetupFinishedHandler(SubscriptionManager subscriptionManager) {
        manager = subscriptionManager;
    }

    @Override
	public void onSetupFinished(BillingResult result) {
        if(result.isSuccess()) {
           manager.billing.queryInventoryAsync(manager.inventoryHandler);
        }
    }
}
