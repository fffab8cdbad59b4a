/*
 * Receives the billing setup result for the Main screen and writes it to standard output; a failed
 * result is printed twice, once inside the failure branch and once after it.
 */
package com.velreren.marbles2;

import com.velreren.marbles2.util.BillingResult;
import com.velreren.marbles2.util.SetupFinishedListener;

// Called when billing setup is complete
class MainSetupListener implements SetupFinishedListener {
	final Main main;

	MainSetupListener(Main main) {
		this.main = main;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		if (!result.isSuccess()) {
			System.out.println(result);
		}

		System.out.println(result);
	}
}
