/*
 * Holds a billing response code and a message that already names the code. Codes 0, 3 and 8 come
 * from the store; the negative codes come from BillingHelper itself.
 */
package com.velreren.marbles2.util;

// The outcome of a billing operation: a response code and a message
public class BillingResult {
	// the store's response codes
	static final int OK = 0;
	static final int BILLING_UNAVAILABLE = 3;
	static final int ITEM_NOT_OWNED = 8;
	// the helper's own codes
	static final int REMOTE_EXCEPTION = -1001;
	static final int BAD_RESPONSE = -1002;
	static final int VERIFICATION_FAILED = -1003;
	static final int USER_CANCELLED = -1005;
	static final int UNKNOWN_PURCHASE_RESPONSE = -1006;

	private final int response;
	private final String message;

	BillingResult(int response, String message) {
		this.response = response;
		// Built once here; for example BillingResult(3, "x") gives "x (response: 3:Billing
		// Unavailable)".
		this.message = message + " (response: " + describe(response) + ")";
	}

	static String describe(int response) {
		String description;
		switch (response) {
			case OK: description = "OK"; break;
			case BILLING_UNAVAILABLE: description = "Billing Unavailable"; break;
			case ITEM_NOT_OWNED: description = "Item not owned"; break;
			case REMOTE_EXCEPTION: description = "Remote exception during initialization"; break;
			case BAD_RESPONSE: description = "Bad response received"; break;
			case VERIFICATION_FAILED: description = "Purchase signature verification failed"; break;
			case USER_CANCELLED: description = "User cancelled"; break;
			case UNKNOWN_PURCHASE_RESPONSE: description = "Unknown purchase response"; break;
			default: description = "Unknown"; break;
		}
		// Codes without a case get "Unknown", so 6 is described as "6:Unknown".
		return response + ":" + description;
	}

	/**
	 * Only code 0 succeeds; every other store code and every negative helper code is a failure.
	 */
	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "BillingResult: " + message;
	}
}
