package com.velreren.marbles2;

import android.content.IntentFilter;
import android.util.Log;

import com.velreren.marbles2.util.BillingResult;
import com.velreren.marbles2.util.InventoryReceiver;
import com.velreren.marbles2.util.SetupFinishedListener;

// Called when billing setup is complete
class SetupListener implements SetupFinishedListener {
	final MenuActivity activity;

	SetupListener(MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		Log.d(MenuActivity.TAG, "Setup finished.");

		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			activity.reportBillingError("Problem setting up in-app billing: "
					+ result);
			// Returning here means no receiver is registered, so onDestroy skips unregistering it.
			return;
		}

		// Have we been disposed of in the meantime? If so, quit.
		if (activity.billingHelper == null)
			return;

		// Dynamically register for broadcast messages about updated
		// purchases, after the helper is set up and before the first
		// inventory query.
		activity.purchaseReceiver = new InventoryReceiver(activity);
		IntentFilter broadcastFilter = new IntentFilter(
				"com.android.vending.billing.PURCHASES_UPDATED");
		// Registered before the first query, so updates that arrive while the query runs still
		// trigger another query.
		activity.registerReceiver(activity.purchaseReceiver, broadcastFilter);

		// IAB is fully set up. Now, let's get an inventory of stuff we own.
		Log.d(MenuActivity.TAG, "Setup successful. Querying inventory.");
		try {
			activity.billingHelper.queryInventoryAsync(activity.inventoryListener);
		} catch (Exception e) {
			activity.reportBillingError("Error querying inventory. Another async operation in progress.");
		}
	}
}
