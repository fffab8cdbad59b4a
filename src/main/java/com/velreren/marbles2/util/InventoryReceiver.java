/*
 * Turns the store's purchases-updated broadcast into a call to its BroadcastListener, so the
 * holder can read the inventory again.
 */
package com.velreren.marbles2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives "com.android.vending.billing.PURCHASES_UPDATED" and tells its listener
public class InventoryReceiver extends BroadcastReceiver {
	private final BroadcastListener listener;

	public InventoryReceiver(BroadcastListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is not read: any broadcast this receiver is registered for triggers the
		// listener.
		listener.onPurchasesUpdated();
	}
}
