/*
 * Handles the end of a purchase flow started from the menu activity. It quits if the billing
 * helper has been cleared. On a failed result, or one that verifyPurchase rejects, it hides the
 * wait screen and shows an error. Otherwise it sets the flag for the bought product id, tells the
 * user, saves all purchase flags and hides the wait screen.
 */
package com.velreren.marbles2;

import android.util.Log;

import com.velreren.marbles2.util.BillingResult;
import com.velreren.marbles2.util.Purchase;
import com.velreren.marbles2.util.PurchaseFinishedListener;

class PurchaseListener implements PurchaseFinishedListener {
	final MenuActivity activity;

	PurchaseListener(MenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		Log.d(MenuActivity.TAG, "Purchase finished: " + result
				+ ", purchase: " + purchase);

		// if we were disposed of in the meantime, quit.
		if (activity.billingHelper == null)
			return;

		if (result.isFailure()) {
			// A cancel carrying exactly this message text shows no error, but the wait screen is
			// still hidden.
			if(!result.getMessage().equals("User canceled. (response: -1005:User cancelled)"))
			activity.reportBillingError("Error purchasing: " + result);
			activity.setLoading(false);
			return;
		}
		if (!activity.verifyPurchase(purchase)) {
			activity.reportBillingError("Error purchasing. Authenticity verification failed.");
			activity.setLoading(false);
			return;
		}

		Log.d(MenuActivity.TAG, "Purchase successful.");

		// An unknown SKU sets no flag and shows no alert, yet the flags are still saved and the
		// wait screen hidden below.
		if (purchase.getSku().equals("marbles_no_ads")) {
			activity.adsDisabled = true;
			activity.updateRemoveAdButton();
			activity.showAlert("You bought no ads!");
		} else if (purchase.getSku().equals("marbles_level6x6")) {
			activity.level6x6Bought = true;
			activity.showAlert("You bought level 6x6, 7 colors!");
		}
		else if (purchase.getSku().equals("marbles_game1_level3")) {
			activity.level3Bought = true;
			activity.updateRemoveAdButton();
			activity.showAlert("You bought level 3 in game 1");
		}
		
		// Update shared preferences
		activity.savePurchases();

		activity.setLoading(false);
	}
}
