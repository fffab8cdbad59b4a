/*
 * Parses the store's purchase JSON into the sku, purchase token and developer payload.
 */
package com.velreren.marbles2.util;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase as the store describes it in its purchase data
public class Purchase {
	final String sku;
	final String token;
	final String developerPayload;

	Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		// productId is required and a missing one throws JSONException; the two optional fields
		// become "" when absent.
		sku = json.getString("productId");
		token = json.optString("purchaseToken");
		developerPayload = json.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
