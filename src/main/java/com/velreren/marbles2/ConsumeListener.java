/*
 * Handles the end of consuming an in-app purchase for the menu screen. On success it turns the
 * purchased product id into a flag on the menu activity, saves the flags and tells the user. It
 * returns early if the activity's billing helper has been cleared, and on a failed result it
 * changes nothing.
 */
package com.velreren.marbles2;

import android.util.Log;

import com.velreren.marbles2.util.BillingResult;
import com.velreren.marbles2.util.ConsumeFinishedListener;
import com.velreren.marbles2.util.Purchase;

class ConsumeListener implements ConsumeFinishedListener {
	final MenuActivity activity;

	ConsumeListener(MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, BillingResult result) {
		Log.d(MenuActivity.TAG, "Consumption finished. Purchase: "
				+ purchase + ", result: " + result);

		// if we were disposed of in the meantime, quit.
		if (activity.billingHelper == null)
			return;

		// Nothing happens if the consumption failed
		if (result.isSuccess()) {
			Log.d(MenuActivity.TAG, "Consumption successful. Provisioning.");
			// Each known SKU sets one flag and then persists all three flags together through
			// savePurchases. An unrecognised SKU sets no flag and is shown as a billing error
			// instead.
			if (purchase.getSku().equals("marbles_no_ads")) {
				activity.adsDisabled = true;
				activity.savePurchases();
				activity.showAlert("You bought no ads!");
			} else if (purchase.getSku().equals("marbles_level6x6")) {
				activity.level6x6Bought = true;
				activity.savePurchases();
				activity.showAlert("You bought level 6x6, 7 colors!");
			}
			else if (purchase.getSku().equals("marbles_game1_level3")) {
				activity.level3Bought = true;
				activity.savePurchases();
				activity.showAlert("You bought level 3 in game 1");
			} else
				activity.reportBillingError("Error while consuming: "
						+ result);

			// Runs after every successful consume, whichever branch matched, so the remove-ads
			// button follows adsDisabled and the wait screen is hidden.
			activity.updateRemoveAdButton();
			activity.setLoading(false);
			Log.d(MenuActivity.TAG, "End consumption flow.");
		}
	}
}
