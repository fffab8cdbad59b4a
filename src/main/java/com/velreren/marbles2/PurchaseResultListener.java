/*
 * Logs the message of each purchase result. A failure stops there. The adsdisable item makes the
 * activity return a result and close. The test item is only logged, so the activity stays open.
 */
package com.velreren.marbles2;

import android.util.Log;

import com.velreren.marbles2.util.BillingResult;
import com.velreren.marbles2.util.Purchase;
import com.velreren.marbles2.util.PurchaseFinishedListener;

class PurchaseResultListener implements PurchaseFinishedListener {
    final BillingActivity activity;

    PurchaseResultListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Log.d(BillingActivity.TAG, result.getMessage());
        if (result.isFailure()) {
            Log.d(BillingActivity.TAG, "Error purchasing: " + result);
            return;
        } else if (purchase.getSku().equals("adsdisable")) {

            Log.d(BillingActivity.TAG, "onIabPurchaseFinished  purchase.getSku().equals(SKU_ADS_DISABLE)");
            // 0xFFFFFFFF is the int -1, the value of Activity.RESULT_OK, which the caller receives
            // once this activity finishes.
            activity.setResult(0xFFFFFFFF);
            activity.finish();
        } else if (purchase.getSku().equals("android.test.purchased")) {
            Log.d(BillingActivity.TAG, "onIabPurchaseFinished  purchase.getSku().equals(ITEM_SKU)");
        }
    }
}
