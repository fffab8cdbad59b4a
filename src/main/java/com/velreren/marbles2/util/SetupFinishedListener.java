/*
 * Called once setup knows whether in-app billing is supported.
 */
package com.velreren.marbles2.util;

public interface SetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
