/*
 * Shows the end-of-level screen using the intent's "game" result ("yes" or "no") and "level"
 * number, and routes the player onward from the OK button. For a won level 2, it either continues
 * to Game if level 3 is recorded as bought, or starts the level 3 purchase through BillingHelper.
 * Purchase and inventory results arrive through listeners bound to this activity. Broadcast
 * notifications of updated purchases trigger an inventory query. The helper is set up in onCreate
 * and disposed in onDestroy.
 */
package com.velreren.marbles2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.marbles2.util.BillingHelper;
import com.velreren.marbles2.util.BroadcastListener;
import com.velreren.marbles2.util.InventoryFinishedListener;
import com.velreren.marbles2.util.InventoryReceiver;
import com.velreren.marbles2.util.PrefsUtils;
import com.velreren.marbles2.util.Purchase;
import com.velreren.marbles2.util.PurchaseFinishedListener;

public class Complete extends Activity implements BroadcastListener {
	// The helper object
	BillingHelper billingHelper;
	/**
	 * Level from the "level" extra, 1 if absent; it picks the image and the onClick_Ok branch.
	 */
	private int level;
	private String gameResult;
	Intent intent;
	
	/**
	 * Receives the outcome of the level 3 purchase launched in onClick_Ok.
	 */
	PurchaseFinishedListener purchaseListener = new CompletePurchaseListener(this);

	/**
	 * Receives the inventory query started by onPurchasesUpdated.
	 */
	InventoryFinishedListener inventoryListener = new CompleteInventoryListener(this);
	
	InventoryReceiver inventoryReceiver;

	@Override
	public void onPurchasesUpdated() {
		 Log.d(TAG, "Received broadcast notification. Querying inventory.");
		   try {
			   // Inventory arrives asynchronously at inventoryListener; a thrown exception becomes
			   // an error alert instead of propagating.
			   billingHelper.queryInventoryAsync(inventoryListener);
		   } catch (Exception e) {
		     reportError("Error querying inventory. Another async operation in progress.");
		   }
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The receiver is unregistered only if it has been set.
		if(inventoryReceiver!=null)
			unregisterReceiver(inventoryReceiver);

		Log.d(TAG, "Destroying helper.");
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}

	/**
	 * Request code tagging the level 3 purchase flow; the helper uses it to match the result in
	 * onActivityResult.
	 */
	static final int RC_REQUEST = 10001;

	// The purchase screen's result finishes the purchase flow in the helper
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the helper is gone or does not recognise the request, default Activity handling
		// runs.
		if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	void reportError(String message) {
		Log.e(TAG, "**** Marbles and Balls billing Error: " + message);
		showAlert("Error: " + message);
	}

	/**
	 * Always returns true after reading the developer payload, as MenuActivity.verifyPurchase does.
	 */
	boolean handlePurchase(Purchase p) {
			p.getDeveloperPayload();
			
			return true;
	}

	void showAlert(String message) {
		// The single OK button has no listener, so tapping it only dismisses the dialog.
		AlertDialog.Builder bld = new AlertDialog.Builder(Complete.this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	@Override
	public void onBackPressed() {
		// gameResult comes straight from the launching intent's "game" extra.
		if (level == 2 && gameResult.equals("yes")) {
			intent = new Intent(this, Game.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	public void onClick_Ok(View view) {

		// This is checked first, so a level 2 win never reaches the level < 3 branch below.
		if (level == 2 && gameResult.equals("yes")) {
			// When PrefsUtils.isLevel3Bought reports true, play continues without a purchase; otherwise the
			// level 3 purchase flow starts.
			if (PrefsUtils.isLevel3Bought(Complete.this)) {

				view.setBackgroundColor(getResources().getColor(R.color.color_yellow));
				intent = new Intent(this, Game.class);
				startActivity(intent);
				finish();
			} else {
				try {
					// billingHelper.flagEndAsync() runs only when the helper exists, but the next call is
					// made regardless, and its failure falls into the catch below.
					if (billingHelper != null) {
						billingHelper.flagEndAsync();
					}
					// Buys the level 3 product with an empty developer payload, and its result
					// goes to purchaseListener.
					billingHelper.launchPurchaseFlow(this, "marbles_game1_level3", RC_REQUEST, purchaseListener,
							"");
				} catch (Exception e) {
					reportError("Error launching purchase flow. Another async operation in progress.");
				}
			}

		} else if ((level <= 3 && gameResult.equals("no")) || (level < 3 && gameResult.equals("yes"))) {
			view.setBackgroundColor(getResources().getColor(
					R.color.color_yellow));
			intent = new Intent(this, Game.class);
			startActivity(intent);
			finish();
		} else if (level == 3 && gameResult.equals("yes")) {
			view.setBackgroundColor(getResources().getColor(
					R.color.color_yellow));
			intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete);
		TextView textView = (TextView) findViewById(R.id.textView2);
		ImageView imageView = (ImageView) findViewById(R.id.imageView37);
		// The intent field is overwritten later with the outgoing Game or MenuActivity intent.
		intent = getIntent();
		gameResult = intent.getStringExtra("game");
		level = intent.getIntExtra("level", 1);
		// Any other result value leaves the layout's text unchanged.
		if (gameResult.equals("no")) {
			textView.setText(getResources().getText(R.string.game_over));
		} else if (gameResult.equals("yes")) {
			textView.setText(getResources().getText(R.string.complete));
		}
		// Levels outside 1 to 3 keep the layout's default image.
		if (level == 1) {
			imageView
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.level1));
		} else if (level == 2) {
			imageView
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.level2));
		} else if (level == 3) {
			imageView
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.level3));
		}

		// The key is split between the code and a string resource
		String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvRPqjoDdQJBw0H7qpxRRDAeaOS2XEH6jDQEfM051pfSA2CvNjyDEhGVC5b192RaZhRxfWw1LdMxG3g+YIMEZydZ62uHoeVm/HAuBvK3uiXC0r2KpDLIGEbclhV0kBUKSdxMD0k6PmOAYdh3j7abI573PDQfFBbWIQZ/3snK5nMui/WP3s+L2iLQ5wpNQRRXfKvSKTkHjZa3hReSvc/7dbITotui+FLREugJQPKePb96Y8367xLB1tE1gdngtOfKHnEmUe8enEkPw7jK2iwA6vy/IIqNW0Ib"
				+ getString(R.string.RSA_SUF);
		// Setup is refused for package names starting with com.example by throwing before the
		// helper is created.
		if (getPackageName().startsWith("com.example")) {
			throw new RuntimeException("Please change the sample's package name! See README.");
		}

		// Create the helper, passing it our context and the public key
		Log.d(TAG, "Creating IAB helper.");
		billingHelper = new BillingHelper(this, publicKey);

		// Passes false to billingHelper.enableDebugLogging, unlike BillingActivity, which passes true.
		billingHelper.enableDebugLogging(false);

		Log.d(TAG, "Starting setup.");
		// The setup outcome is delivered to CompleteSetupListener, which is bound to this
		// activity.
		billingHelper.startSetup(new CompleteSetupListener(this));
	}

	static final String TAG = "Complete";

}
