/*
 * Turns the result of a billing purchase into what the member-registration screen shows. A failed
 * result picks a dialog or toast by its response code and stops there. A purchase that
 * `billingHelper.isValidPurchase` rejects is only logged, so the user sees nothing. Only a valid
 * purchase of the `subscription_001` SKU updates the subscription status and the screen's view
 * state.
 */
package com.pelnetia.catchew.activity;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.model.PurchaseCallback;
import com.pelnetia.catchew.util.LogUtils;
import com.pelnetia.catchew.util.billing.BillingPurchase;
import com.pelnetia.catchew.util.billing.BillingResult;

class PurchaseFinishedListener implements PurchaseCallback {
    final SettingRegisterMemberActivity activity;

    PurchaseFinishedListener(SettingRegisterMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {
        LogUtils.logDebug("SettingRegisterMemberActivity", "Purchase finished: " + result + ", purchase: " + purchase);
        // Failure is checked first, so nothing below ever runs for a failed result, and `purchase`
        // is not read on that path.
        if (result.isFailure()) {
            LogUtils.logDebug("SettingRegisterMemberActivity", "Error purchasing: " + result);
            switch (result.getResponse()) {
                case -1009: {
                    LogUtils.logDebug("SettingRegisterMemberActivity", "case: SUBSCRIPTIONS_NOT_AVAILABLE : " + result);
                    activity.showErrorDialog(activity.getString(R.string.error_dialog_title),
                            activity.getString(R.string.f04_iab_subscriptions_not_available));
                    break;
                }
                // This is the code the log labels as a user cancel; it gets a toast rather than an
                // error dialog, since the user chose to stop.
                case -1005: {
                    LogUtils.logDebug("SettingRegisterMemberActivity", "case: USER_CANCELLED : " + result);
                    activity.showToastById(R.string.f04_iab_user_canceled, false);
                    break;
                }
                // The code the log calls item-already-owned shows the same
                // subscriptions-not-available message as the first case.
                case 7: {
                    LogUtils.logDebug("SettingRegisterMemberActivity", "case: BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : " + result);
                    activity.showErrorDialog(activity.getString(R.string.error_dialog_title),
                            activity.getString(R.string.f04_iab_subscriptions_not_available));
                    break;
                }
                // Any other failure code, including ones not listed, falls back to the generic
                // remote-exception message.
                default: {
                    LogUtils.logDebug("SettingRegisterMemberActivity", "case: default. : " + result);
                    activity.showErrorDialog(activity.getString(R.string.error_dialog_title),
                            activity.getString(R.string.f04_iab_remote_exception));
                    break;
                }
            }
            return;
        }
        // A purchase that fails verification returns before any status change, so the subscription
        // state is never updated from an unverified purchase.
        if (!activity.billingHelper.isValidPurchase(purchase)) {
            LogUtils.logDebug("SettingRegisterMemberActivity", "Error purchasing. Authenticity verification failed.");
            return;
        }
        LogUtils.logDebug("SettingRegisterMemberActivity", "Purchase successful.");
        // A valid purchase of any other SKU is logged as successful but changes nothing else.
        if (purchase.getSku().equals("subscription_001")) {
            LogUtils.logDebug("SettingRegisterMemberActivity", "Thank you for subscription!");
            activity.billingHelper.setSubscriptionStatus(1);
            activity.updateViewsForState(3);
        }
    }
}
