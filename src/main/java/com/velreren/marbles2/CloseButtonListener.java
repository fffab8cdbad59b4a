/*
 * Click handler that closes the billing activity it was given by calling finish when tapped.
 */
package com.velreren.marbles2;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {
    final BillingActivity activity;

    CloseButtonListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
