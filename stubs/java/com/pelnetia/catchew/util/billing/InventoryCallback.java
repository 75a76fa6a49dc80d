/* Part of the billing stand-in (stubs/, see README). */
package com.pelnetia.catchew.util.billing;

public interface InventoryCallback {
    void onInventoryReceived(BillingResult result, BillingInventory inventory);
}
