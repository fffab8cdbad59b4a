package com.velreren.marbles2;

import android.content.IntentFilter;
import android.util.Log;

import com.velreren.marbles2.util.BillingResult;
import com.velreren.marbles2.util.InventoryReceiver;
import com.velreren.marbles2.util.SetupFinishedListener;

/**
 * Called when in-app billing setup is done.
 */
class CompleteSetupListener implements SetupFinishedListener {
    final Complete complete;

    CompleteSetupListener(Complete complete) {
        this.complete = complete;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        Log.d("Complete", "Setup finished.");

        // On failure an error is reported and no receiver is registered.
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            complete.reportError("Problem setting up in-app billing: " + result);
            return;
        }
        // Have we been disposed of in the meantime? If so, quit.
        if (complete.billingHelper != null) {
            complete.inventoryReceiver = new InventoryReceiver(complete);
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            // After this point the receiver gets purchase-update broadcasts until it is
            // unregistered.
            complete.registerReceiver(complete.inventoryReceiver, broadcastFilter);
        }
    }
}
