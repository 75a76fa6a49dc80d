/*
 * Receives the billing inventory once setup has finished and turns it into the manager's
 * subscription status. The status is 1 when the subscription purchase is present and accepted, and
 * 2 otherwise. saveStatus then persists it.
 */
package com.pelnetia.catchew.model;

import com.pelnetia.catchew.util.billing.BillingInventory;
import com.pelnetia.catchew.util.billing.BillingPurchase;
import com.pelnetia.catchew.util.billing.BillingResult;

class InventoryHandler
        implements InventoryListener
{
    final SubscriptionManager manager;

    InventoryHandler(SubscriptionManager subscriptionManager)
    {
        manager = subscriptionManager;
    }

    @Override
	public void onInventoryReceived(BillingResult result,
                                    BillingInventory inventory)
    {
        // On failure the status is left as it was and nothing is saved, so while it is still 0
        // isSubscribed keeps reading the stored value.
        if(!(result.isFailure())) {
            BillingPurchase purchase = inventory.getPurchase("subscription_001");
            if (purchase != null && manager.isValidPurchase(purchase)) {
                manager.subscriptionStatus = 1; /*SUBSCRIPTION_ACTIVE;*/
            } else {
                manager.subscriptionStatus = 2;/*SUBSCRIPTION_INACTIVE;*/
            }
            manager.saveStatus();
        }
    }
}
