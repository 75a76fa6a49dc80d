/* Part of the billing stand-in (stubs/, see README): a response code, 0 meaning success. */
package com.pelnetia.catchew.util.billing;

public class BillingResult {
    private final int response;

    BillingResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "BillingResult: " + response;
    }
}
