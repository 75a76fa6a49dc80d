/*
 * Model-package name for the billing inventory callback, adding no methods.
 */
package com.pelnetia.catchew.model;

import com.pelnetia.catchew.util.billing.InventoryCallback;

public interface InventoryListener extends InventoryCallback {
}
