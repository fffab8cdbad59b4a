package com.velreren.marbles2.util;

// Told by InventoryReceiver when the store announces updated purchases
public interface BroadcastListener {
	/**
	 * Called from InventoryReceiver.onReceive; the intent itself is not passed on.
	 */
	void onPurchasesUpdated();
}
