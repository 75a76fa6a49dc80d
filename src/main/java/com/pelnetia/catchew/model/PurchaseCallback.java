/*
 * Model-package name for the billing purchase-finished callback, adding no methods.
 */
package com.pelnetia.catchew.model;

import com.pelnetia.catchew.util.billing.PurchaseFinishedCallback;

public interface PurchaseCallback extends PurchaseFinishedCallback {
}
