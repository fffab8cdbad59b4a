/*
 * Called after an inventory query with its result and the purchases found.
 */
package com.velreren.marbles2.util;

public interface InventoryFinishedListener {
	void onQueryInventoryFinished(BillingResult result, PurchaseInventory inventory);
}
