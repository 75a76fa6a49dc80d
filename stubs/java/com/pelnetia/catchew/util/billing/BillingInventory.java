/* Part of the billing stand-in (stubs/, see README): what the user owns, at most one product. */
package com.pelnetia.catchew.util.billing;

public class BillingInventory {
    private final String ownedSku;

    BillingInventory(String ownedSku) {
        this.ownedSku = ownedSku;
    }

    public BillingPurchase getPurchase(String sku) {
        return sku.equals(ownedSku) ? new BillingPurchase(sku) : null;
    }
}
