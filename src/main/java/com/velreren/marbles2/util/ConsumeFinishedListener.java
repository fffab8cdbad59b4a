/*
 * Called after consumeAsync with the purchase and its outcome.
 */
package com.velreren.marbles2.util;

public interface ConsumeFinishedListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
