package com.velreren.marbles2;

import android.util.Log;

import com.velreren.marbles2.util.BillingResult;
import com.velreren.marbles2.util.InventoryFinishedListener;
import com.velreren.marbles2.util.Purchase;
import com.velreren.marbles2.util.PurchaseInventory;

// Listener that's called when we finish querying the items and subscriptions
// we own
class InventoryQueryListener implements InventoryFinishedListener {
	final MenuActivity activity;

	InventoryQueryListener(MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onQueryInventoryFinished(BillingResult result,
			PurchaseInventory inventory) {
		Log.d(MenuActivity.TAG, "Query inventory finished.");

		// Have we been disposed of in the meantime? If so, quit.
		if (activity.billingHelper == null)
			return;

		// Is it a failure?
		if (result.isFailure()) {
			// On failure the flags keep the values loaded from preferences, and the loading state
			// is left as it was.
			return;
		}

		Log.d(MenuActivity.TAG, "Query inventory was successful.");

		/*
		 * Check for items we own. Each purchase is checked with
		 * verifyPurchase().
		 */

		// Do we have no ads?
		Purchase removeAdPurchase = inventory.getPurchase("marbles_no_ads");
		// Each flag is rebuilt from the inventory, so an item missing from it resets a stored true
		// flag to false.
		activity.adsDisabled = (removeAdPurchase != null && activity
				.verifyPurchase(removeAdPurchase));
		Log.d(MenuActivity.TAG, "User got noAds = " + activity.adsDisabled);

		// Do we have a level in question or not?
		Purchase level6x6 = inventory.getPurchase("marbles_level6x6");
		activity.level6x6Bought = (level6x6 != null && activity
				.verifyPurchase(level6x6));
		Log.d(MenuActivity.TAG, "User got level 6x6 = "
				+ activity.level6x6Bought);

		// Do we have a level 3 of game 1?
		Purchase level3 = inventory.getPurchase("marbles_game1_level3");
		activity.level3Bought = (level3 != null && activity
				.verifyPurchase(level3));
		Log.d(MenuActivity.TAG, "User got level 3 = "
				+ activity.level3Bought);
		
		// Update shared preferences
		activity.savePurchases();

		// Activate the button
		activity.updateRemoveAdButton();

		// The wait screen is cleared only after all three flags are set and saved.
		activity.setLoading(false);

		Log.d(MenuActivity.TAG,
				"Initial inventory query finished; enabling main UI.");
	}
}
