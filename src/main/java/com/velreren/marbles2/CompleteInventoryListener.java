package com.velreren.marbles2;

import android.util.Log;

import com.velreren.marbles2.util.BillingResult;
import com.velreren.marbles2.util.InventoryFinishedListener;
import com.velreren.marbles2.util.PurchaseInventory;

/**
 * Logs the outcome of the inventory query.
 */
class CompleteInventoryListener implements InventoryFinishedListener {
    final Complete complete;

    CompleteInventoryListener(Complete complete) {
        this.complete = complete;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, PurchaseInventory inventory) {
        // The start of the query callback is always logged, even if the screen is gone.
        Log.d("Complete", "Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (complete.billingHelper == null) return;

        // Only a successful query is logged.
        if (!result.isFailure()) {
            // The inventory itself is not read; a failure is silent.
            Log.d("Complete", "Query inventory was successful.");
        }
    }
}
