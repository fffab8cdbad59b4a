package com.velreren.marbles2.util;

import java.util.HashMap;
import java.util.Map;

// The verified purchases that the store reports as owned, by sku
public class PurchaseInventory {
	/**
	 * Package-private so only the helper fills it; callers read through the two methods.
	 */
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
