/*
 * Handles the end of a purchase flow for Complete. Failures other than a user cancel are reported,
 * and a purchase that handlePurchase rejects is reported as failing verification. A successful
 * level 3 purchase is saved as a true boolean preference and announced, and three seconds later a
 * GameLauncher opens the game.
 */
package com.velreren.marbles2;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velreren.marbles2.util.BillingResult;
import com.velreren.marbles2.util.Purchase;
import com.velreren.marbles2.util.PurchaseFinishedListener;

class CompletePurchaseListener implements PurchaseFinishedListener {
    final Complete complete;

    CompletePurchaseListener(Complete complete) {
        this.complete = complete;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Log.d("Complete", "Purchase finished: " + result + ", purchase: "
                + purchase);

        // if we were disposed of in the meantime, quit.
        if (complete.billingHelper == null) return;

        if (result.isFailure()) {
            // A user cancellation is recognised only by this exact message text and ends silently;
            // any other failure shows an error.
            if (!result.getMessage().equals("User canceled. (response: -1005:User cancelled)"))
                complete.reportError("Error purchasing: " + result);
            return;
        }
        if (!complete.handlePurchase(purchase)) {
            complete.reportError("Error purchasing. Authenticity verification failed.");
            return;
        }

        Log.d("Complete", "Purchase successful.");

        if (purchase.getSku().equals("marbles_game1_level3")) {
            // bought level 3, save the level in preferences
            SharedPreferences.Editor editor = PreferenceManager.
                    getDefaultSharedPreferences(complete).edit();
            editor.putBoolean(complete.getString(R.string.pref_level3_bought), true);
            editor.apply();
            complete.showAlert("You bought level 3!");
            // A Handler built with no arguments posts to the current thread's looper; after 3000
            // ms GameLauncher reaches Complete through this listener.
            new Handler().postDelayed(new GameLauncher(this), 3000);
        }
    }
}
