/*
 * Click handler that asks the billing activity to launch a purchase for its current sku, always
 * passing the number 10001.
 */
package com.velreren.marbles2;

import android.view.View;

class PurchaseButtonListener implements View.OnClickListener {
    final BillingActivity activity;

    PurchaseButtonListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.launchPurchase(activity.sku, 10001);
    }
}
