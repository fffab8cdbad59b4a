/*
 * Setup callback for BillingActivity. It logs the setup result and then starts an asynchronous
 * inventory query that names the adsdisable item, and the listener given at construction receives
 * the answer. The helper must already exist on the activity when setup finishes.
 */
package com.velreren.marbles2;

import android.util.Log;

import com.velreren.marbles2.util.BillingResult;
import com.velreren.marbles2.util.InventoryFinishedListener;
import com.velreren.marbles2.util.SetupFinishedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the inventory for the ad-free item once billing setup is done.
 */
class SetupInventoryListener implements SetupFinishedListener {
    final BillingActivity activity;
    final InventoryFinishedListener inventoryListener;

    SetupInventoryListener(BillingActivity activity, InventoryFinishedListener inventoryListener) {
        this.activity = activity;
        this.inventoryListener = inventoryListener;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        // A failed setup is only logged. The inventory query below still runs whether setup
        // succeeded or failed.
        if (!result.isSuccess()) {
            Log.d(BillingActivity.TAG, "Problem setting up In-app Billing: " + result);
        }
        Log.d(BillingActivity.TAG, "In-app Billing: " + result);

        List<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.add("adsdisable");

        // The query is asynchronous, so this method returns before inventoryListener is called
        // with the result.
        activity.helper.queryInventoryAsync(true, additionalSkuList, inventoryListener);
    }
}
