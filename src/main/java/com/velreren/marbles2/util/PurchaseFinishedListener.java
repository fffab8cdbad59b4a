/*
 * Called when a purchase flow ends; the purchase is null unless verified.
 */
package com.velreren.marbles2.util;

public interface PurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
