/* Part of the billing stand-in (stubs/, see README): one bought product. */
package com.pelnetia.catchew.util.billing;

public class BillingPurchase {
    private final String sku;

    BillingPurchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
