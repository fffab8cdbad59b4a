/*
 * Runs in-app billing against the store's billing service. startSetup binds the service and
 * reports through SetupFinishedListener whether billing is supported; the other operations then
 * use the bound service and answer BILLING_UNAVAILABLE while it is null. queryInventoryAsync,
 * launchPurchaseFlow and consumeAsync each claim the single asyncOperation slot through
 * flagStartAsync, and a second claim throws IllegalStateException. Query and consume release it in
 * finishAsync, which posts the listener to the main thread; a started purchase flow keeps it until
 * handleActivityResult receives the matching request code. Each purchase is accepted only when its
 * RSA signature checks out against the public key.
 */
package com.velreren.marbles2.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the store's billing service. Each result is a BillingResult; listeners
 * are called on the main thread, and one async operation runs at a time.
 */
public class BillingHelper {
	static final String TAG = "BillingHelper";
	/**
	 * Passed as the API version to every call on the billing service.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String RESPONSE_CODE = "RESPONSE_CODE";

	private final Context context;
	private final String publicKey;
	/**
	 * Bound to the main looper, so posted listeners run on the main thread whichever thread
	 * started the operation.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;

	/**
	 * Null until onServiceConnected, and again after a disconnect or dispose.
	 */
	private IInAppBillingService service;
	private ServiceConnection connection;

	// the async operation in progress, null when none
	private String asyncOperation;

	// the purchase flow waiting for its activity result
	private int purchaseRequestCode;
	/**
	 * Non-null only while a launched purchase screen has not yet been answered;
	 * handleActivityResult and dispose clear it.
	 */
	private PurchaseFinishedListener purchaseListener;

	public BillingHelper(Context context, String base64PublicKey) {
		// The application context is used for binding, so the bind does not depend on the caller's
		// activity.
		this.context = context.getApplicationContext();
		this.publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	private void logDebug(String message) {
		if (debugLogging) {
			Log.d(TAG, message);
		}
	}

	// Binds the store's billing service and tells the listener whether in-app billing is supported
	public void startSetup(final SetupFinishedListener listener) {
		// Created before bindService because the same object has to be passed to unbindService in
		// dispose.
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// Support is checked as soon as the binder arrives, so the listener learns the
				// outcome once connected.
				listener.onSetupFinished(checkBillingSupported());
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the service is cleared; later operations answer BILLING_UNAVAILABLE until
				// the system connects again.
				service = null;
			}
		};
		// The explicit package names which app may answer the bind action; recent Android versions
		// refuse to bind services from an implicit intent.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		logDebug("Binding the billing service.");
		// On a failed bind the connection is dropped so dispose does not unbind it, and the
		// failure is posted so the listener still runs later on the main thread, as it does after
		// a connect.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onSetupFinished(new BillingResult(BillingResult.BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
				}
			});
		}
	}

	private BillingResult checkBillingSupported() {
		if (service == null) {
			return new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		try {
			// The store answers 0 when in-app items are supported; any other code is passed on in
			// the result unchanged.
			int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
			return new BillingResult(response, response == BillingResult.OK ? "Setup successful."
					: "In-app billing is not supported.");
		} catch (RemoteException e) {
			return new BillingResult(BillingResult.REMOTE_EXCEPTION, "Could not reach the billing service.");
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		// Unbinds only a bind that succeeded; asyncOperation is left as it is.
		if (connection != null) {
			context.unbindService(connection);
		}
		connection = null;
		service = null;
		// A purchase result that arrives after dispose is not handled: handleActivityResult
		// returns false.
		purchaseListener = null;
	}

	private void flagStartAsync(String operation) {
		// The slot is set before any work starts, so the check also catches a second call made
		// from a listener of the same operation.
		if (asyncOperation != null) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		logDebug("Starting async operation: " + operation);
	}

	// Ends the async operation that is open, if any
	public void flagEndAsync() {
		logDebug("Ending async operation: " + asyncOperation);
		// Does nothing but log when no operation is open, so it can be called to release a
		// purchase flow that will never get its result.
		asyncOperation = null;
	}

	// Ends the async operation and runs the callback on the main thread
	private void finishAsync(final Runnable callback) {
		// The slot is freed right before the callback runs, so the callback may start the next
		// operation.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				flagEndAsync();
				callback.run();
			}
		});
	}

	public void queryInventoryAsync(InventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	// Reads the owned purchases; with querySkuDetails it also asks the store about the owned
	// skus and moreSkus
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final InventoryFinishedListener listener) {
		// The query below runs on the calling thread; only the listener waits for the main looper.
		flagStartAsync("refresh inventory");
		final PurchaseInventory inventory = new PurchaseInventory();
		final BillingResult result = queryInventory(inventory, querySkuDetails, moreSkus);
		finishAsync(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	private BillingResult queryInventory(PurchaseInventory inventory, boolean querySkuDetails,
			List<String> moreSkus) {
		if (service == null) {
			return new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing service not connected.");
		}
		try {
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != BillingResult.OK) {
				return new BillingResult(response, "Error querying owned items.");
			}
			List<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signature lists are paired by index; an entry whose signature fails is
			// logged and left out, and the rest are still read.
			for (int i = 0; i < dataList.size(); i++) {
				if (verify(dataList.get(i), signatureList.get(i))) {
					Purchase purchase = new Purchase(dataList.get(i));
					// Keyed by sku, so a second purchase with the same sku replaces the first.
					inventory.purchases.put(purchase.getSku(), purchase);
				} else {
					Log.w(TAG, "Purchase signature verification failed; not owned: " + dataList.get(i));
				}
			}
			if (querySkuDetails) {
				// The owned skus come first and moreSkus follow, so a sku in both is listed twice.
				ArrayList<String> skus = new ArrayList<String>(inventory.purchases.keySet());
				if (moreSkus != null) {
					skus.addAll(moreSkus);
				}
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", skus);
				// Only the response code of the details call is checked; the details themselves
				// are not stored in the inventory.
				response = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query)
						.getInt(RESPONSE_CODE);
				if (response != BillingResult.OK) {
					// Owned purchases already put in the inventory stay there, so the listener can
					// get a filled inventory with a failed result.
					return new BillingResult(response, "Error querying item details.");
				}
			}
			return new BillingResult(BillingResult.OK, "Inventory refresh successful.");
		} catch (RemoteException e) {
			return new BillingResult(BillingResult.REMOTE_EXCEPTION, "Could not reach the billing service.");
		} catch (JSONException e) {
			// A single unparseable purchase fails the whole query, with the purchases read before
			// it left in the inventory.
			return new BillingResult(BillingResult.BAD_RESPONSE, "Bad purchase data.");
		}
	}

	// Gets the store's buy intent and starts it for result; handleActivityResult finishes the flow
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final PurchaseFinishedListener listener, String developerPayload) {
		// Claimed before the service check, so each failure below has to release the slot through
		// finishAsync.
		flagStartAsync("launchPurchaseFlow");
		BillingResult failure;
		if (service == null) {
			failure = new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing service not connected.");
		} else {
			try {
				Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP,
						developerPayload);
				int response = buy.getInt(RESPONSE_CODE);
				if (response == BillingResult.OK) {
					PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
					// Saved before the screen is started, so handleActivityResult can match its
					// request code even if the result comes back at once.
					purchaseRequestCode = requestCode;
					purchaseListener = listener;
					logDebug("Launching buy intent for " + sku);
					activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					// Returns with the slot still held; it is released only by
					// handleActivityResult or flagEndAsync.
					return;
				}
				failure = new BillingResult(response, "Unable to buy item.");
			} catch (RemoteException e) {
				failure = new BillingResult(BillingResult.REMOTE_EXCEPTION, "Could not reach the billing service.");
			} catch (IntentSender.SendIntentException e) {
				failure = new BillingResult(BillingResult.BAD_RESPONSE, "Could not start the purchase screen.");
			}
		}
		// Each failure reaches the listener on the main thread with a null purchase, after the
		// slot is freed.
		final BillingResult result = failure;
		finishAsync(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(result, null);
			}
		});
	}

	// Finishes the purchase flow started with requestCode; false for any other request code
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or no flow waiting, is left to the caller; the test checks that
		// 10002 returns false while 10001 is pending.
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		PurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		// The listener is taken and cleared, and the slot freed, before the result is worked out,
		// so a second result with the same code returns false.
		flagEndAsync();

		Purchase purchase = null;
		BillingResult result;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new BillingResult(BillingResult.USER_CANCELLED, "User canceled.");
		} else if (data == null) {
			result = new BillingResult(BillingResult.BAD_RESPONSE, "Null data in purchase result.");
		} else {
			// A missing RESPONSE_CODE extra counts as OK, so only the activity result code and the
			// signature decide.
			int response = data.getIntExtra(RESPONSE_CODE, BillingResult.OK);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			// With RESULT_OK and RESPONSE_CODE 6 the result keeps code 6, with the message
			// "Problem purchasing item. (response: 6:Unknown)"; a non-OK result code with response
			// 0 becomes UNKNOWN_PURCHASE_RESPONSE.
			if (resultCode != Activity.RESULT_OK || response != BillingResult.OK) {
				result = new BillingResult(response == BillingResult.OK ? BillingResult.UNKNOWN_PURCHASE_RESPONSE
						: response, "Problem purchasing item.");
			} else if (!verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				result = new BillingResult(BillingResult.VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(purchaseData);
					result = new BillingResult(BillingResult.OK, "Success.");
				} catch (JSONException e) {
					result = new BillingResult(BillingResult.BAD_RESPONSE, "Bad purchase data.");
				}
			}
		}
		logDebug("Purchase finished: " + result);
		// Called directly on the thread that delivers the activity result, not posted, unlike the
		// other listeners.
		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
		flagStartAsync("consume");
		BillingResult consumed;
		if (service == null) {
			consumed = new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Billing service not connected.");
		} else {
			try {
				// The store is told the purchase token; the purchase's sku is used only in the
				// message.
				int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
				consumed = new BillingResult(response, (response == BillingResult.OK ? "Consumed " : "Error consuming ")
						+ purchase.getSku() + ".");
			} catch (RemoteException e) {
				consumed = new BillingResult(BillingResult.REMOTE_EXCEPTION, "Could not reach the billing service.");
			}
		}
		final BillingResult result = consumed;
		finishAsync(new Runnable() {
			@Override
			public void run() {
				// A null listener is allowed; the slot is still freed before this check.
				if (listener != null) {
					listener.onConsumeFinished(purchase, result);
				}
			}
		});
	}

	// True only when signature is the store's signature of purchaseData under the public key
	private boolean verify(String purchaseData, String signature) {
		try {
			// The key is decoded from Base64 as X.509 bytes on every call, and the signature is
			// checked as SHA1withRSA over the data's bytes.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			verifier.update(purchaseData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Purchase signature verification failed: " + e);
			return false;
		}
	}
}
