/*
 * Inventory callback that, if the test item is owned, consumes it asynchronously with no
 * completion listener and then closes the billing activity; otherwise it only logs the query
 * result.
 */
package com.velreren.marbles2;

import android.util.Log;

import com.velreren.marbles2.util.BillingResult;
import com.velreren.marbles2.util.InventoryFinishedListener;
import com.velreren.marbles2.util.PurchaseInventory;

/**
 * Invoked after query Inventory
 */
class ConsumeTestPurchaseListener implements InventoryFinishedListener {
    final BillingActivity activity;

    ConsumeTestPurchaseListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, PurchaseInventory inventory) {
        if (inventory.hasPurchase("android.test.purchased")) {
            activity.helper.consumeAsync(inventory.getPurchase("android.test.purchased"), null);
            activity.finish();
        } else if (result.isFailure()) {
            // The failure branch and the success branch log the same result text, so neither one
            // changes any state.
            Log.d(BillingActivity.TAG, String.valueOf(result));
        } else {
            Log.d(BillingActivity.TAG, String.valueOf(result));
        }
    }
}
