/*
 * Model-package name for the billing setup callback, adding no methods.
 */
package com.pelnetia.catchew.model;

import com.pelnetia.catchew.util.billing.SetupFinishedCallback;

public interface SetupFinishedListener extends SetupFinishedCallback {
}
