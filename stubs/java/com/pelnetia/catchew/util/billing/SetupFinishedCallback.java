/* Part of the billing stand-in (stubs/, see README). */
package com.pelnetia.catchew.util.billing;

public interface SetupFinishedCallback {
    void onSetupFinished(BillingResult result);
}
