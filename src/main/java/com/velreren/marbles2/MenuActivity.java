package com.velreren.marbles2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.analytics.Tracker;
import com.velreren.marbles2.util.BillingHelper;
import com.velreren.marbles2.util.BroadcastListener;
import com.velreren.marbles2.util.ConsumeFinishedListener;
import com.velreren.marbles2.util.InventoryFinishedListener;
import com.velreren.marbles2.util.InventoryReceiver;
import com.velreren.marbles2.util.PrefsUtils;
import com.velreren.marbles2.util.Purchase;
import com.velreren.marbles2.util.PurchaseFinishedListener;

/**
 * Menu screen that owns the billing helper and the three purchase flags. The flags start from
 * preferences and are then overwritten by the inventory and purchase callbacks, which all hold
 * this activity.
 */
public class MenuActivity extends Activity implements DialogInterface.OnClickListener,
		BroadcastListener {

	// Has the user removed the ads?
	boolean adsDisabled;

	// Does the user have the level 6x6?
	boolean level6x6Bought;

	// Does the user have the level 3 of game 1?
	boolean level3Bought;

	// Will query inventory find out what the user owns
	InventoryFinishedListener inventoryListener = new InventoryQueryListener(
			this);

	// purchase observer
	PurchaseFinishedListener purchaseListener = new PurchaseListener(this);

	// Consume observer (not used)
	ConsumeFinishedListener consumeListener = new ConsumeListener(this);

	// The helper object
	BillingHelper billingHelper;

	// The notifier for handling broadcasts
	InventoryReceiver purchaseReceiver;

	// Debugging
	static final String TAG = MenuActivity.class.getSimpleName();

	// The "no ads" button
	private ImageButton removeAdButton;

	private Tracker tracker;

	// Called when new purchase is announced
	@Override
	public void onPurchasesUpdated() {
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		try {
			// Every broadcast starts a new query. If another async billing operation is running
			// the helper throws, and the message is shown instead.
			billingHelper.queryInventoryAsync(inventoryListener);
		} catch (Exception e) {
			reportBillingError("Error querying inventory. Another async operation in progress.");
		}
	}

	// Show alert message in case of billing error
	void reportBillingError(String message) {
		Log.e(TAG, "**** Marbles and Balls billing Error: " + message);
		showAlert("Error: " + message);
	}

	// Switches between the main screen and the wait screen
	void setLoading(boolean loading) {
		// The main screen and the wait screen are always switched together, so exactly one of them
		// is visible.
		findViewById(R.id.screen_main).setVisibility(loading ? View.GONE
				: View.VISIBLE);
		findViewById(R.id.screen_wait).setVisibility(loading ? View.VISIBLE
				: View.GONE);
	}

	// Verifies the developer payload of a purchase.
	boolean verifyPurchase(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	public void updateRemoveAdButton() {
		Log.d(TAG, "BEFORE mAdsDisabled = " + adsDisabled);
		// Only VISIBLE and GONE are logged; INVISIBLE produces no line.
		if (removeAdButton.getVisibility() == View.VISIBLE)
			Log.d(TAG, "mRemoveAdButton VISIBLE");
		else if (removeAdButton.getVisibility() == View.GONE)
			Log.d(TAG, "mRemoveAdButton GONE");
		// Needs removeAdButton from onCreate. Once ads are disabled the button is hidden.
		removeAdButton.setVisibility(adsDisabled ? View.GONE : View.VISIBLE);
		Log.d(TAG, "AFTER");
		if (removeAdButton.getVisibility() == View.VISIBLE)
			Log.d(TAG, "mRemoveAdButton VISIBLE");
		else if (removeAdButton.getVisibility() == View.GONE)
			Log.d(TAG, "mRemoveAdButton GONE");
	}

	// Show message
	void showAlert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	// Update shared preferences
	void savePurchases() {
		// Writes all three flags together. apply() changes the in-memory preferences at once and
		// writes to disk in the background.
		SharedPreferences.Editor spe = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		spe.putBoolean(getString(R.string.pref_ads_disabled), adsDisabled);
		spe.putBoolean(getString(R.string.pref_6x6_bought), level6x6Bought);
		spe.putBoolean(getString(R.string.pref_level3_bought), level3Bought);
		spe.apply();
	}

	// Load purchases
	void loadPurchases() {
		// These reads need the same keys savePurchases writes, or the flags reset on the next
		// start.
		adsDisabled = PrefsUtils.isAdsDisabled(this);
		level6x6Bought = PrefsUtils.is6x6Bought(this);
		level3Bought = PrefsUtils.isLevel3Bought(this);
	}

	// Called for inapp-billing
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		// Pass on the activity result to the helper for handling
		if (billingHelper != null) {
			// After onDestroy the helper is null, so results arriving then are dropped without
			// reaching super.
			if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the helper, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

	private long lastBackPressTime;

	@Override
	public void onBackPressed() {
		// Two presses within 1000 ms exit. For example, a press at 5000 ms is stored, and a press
		// at 5800 ms is below 6000, so the activity finishes. A single press only records the
		// time.
		if (System.currentTimeMillis() < (lastBackPressTime + 1000L)) {
			finish();
			moveTaskToBack(true);
			super.onBackPressed();
		} else
			lastBackPressTime = System.currentTimeMillis();
	}

	/**
	 * Needed for DialogInterface.OnClickListener. showAlert passes a null listener, so no dialog
	 * shown here reaches this method.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	// onClick listener for "New Game" button
	public void onClick_new(View v) {
		Intent nexIntent = new Intent(this, Game.class);

		// Resets the level saved
		SharedPreferences.Editor spe = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		// Resets the saved level to 1 before Game starts. Options reads the same key to decide
		// which levels are unlocked.
		spe.putInt("level", 1);
		spe.apply();

		startActivity(nexIntent);
	}

	public void onClick_new2(View v) {
		Intent nexIntent = new Intent(this, GameTwo.class);
		// The layout to use goes as an extra. The 6x6 board passes a different layout to
		// GameTwo6x6.
		nexIntent.putExtra("level_layout", R.layout.gametwo);

		startActivity(nexIntent);
	}

	// onClick listener for "Options" button
	public void onClick_options(View v) {
		Intent nexIntent = new Intent(this, Options.class);

		startActivity(nexIntent);
	}

	public void onClick_options2(View v) {
		Intent nexIntent = new Intent(this, OptionsGameTwo.class);

		startActivity(nexIntent);
	}

	// onClick listener for "Continue" button
	public void onClick_play(View v) {
		// Unlike onClick_new, leaves the saved level untouched.
		Intent nexIntent = new Intent(this, Game.class);

		startActivity(nexIntent);
	}

	public void onClick_play6x6(View v) {
		// Without the purchase, the wait screen is shown and the purchase flow starts.
		// PurchaseListener clears the wait screen when the flow ends.
		if (level6x6Bought) {
			Intent nexIntent = new Intent(this, GameTwo6x6.class);
			nexIntent.putExtra("level_layout", R.layout.gametwolevel2);
			startActivity(nexIntent);
		} else {
			Log.d(TAG,
					"Play 6x6 button clicked; Don't have this purchase. launching purchase flow for upgrade.");
			setLoading(true);
			try {
				billingHelper.launchPurchaseFlow(this, "marbles_level6x6", 10001,
						purchaseListener, "");
			} catch (Exception e) {
				// No callback follows a failed launch, so the wait screen must be cleared here.
				reportBillingError("Error launching purchase flow. Another async operation in progress.");
				setLoading(false);
			}
		}
	}

	// onClick listener for "Rules" button invoking the rules activity
	public void onClick_rules(View v) {
		Intent nexIntent = new Intent(this, Rules.class);
		startActivity(nexIntent);
	}

	public void onClick_rules2(View v) {
		Intent nexIntent = new Intent(this, Rules.class);

		// Rules shows the second text only for 2. onClick_rules sends no extra, so it gets the
		// default 0.
		nexIntent.putExtra("rules", 2);

		startActivity(nexIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		// Must be found before updateRemoveAdButton below, which uses it.
		removeAdButton = (ImageButton) findViewById(R.id.removeAdBtn);

		// Flags from preferences set the button at once. The inventory query corrects them later.
		loadPurchases();
		updateRemoveAdButton();

		// Initialize analytics
		tracker = ((BallsApp) getApplication()).getTracker();
		tracker.setScreenName("Menu");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		// Set up the actual billing setup...

		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvRPqjoDdQJBw0H7qpxRRDAeaOS2XEH6jDQEfM051pfSA2CvNjyDEhGVC5b192RaZhRxfWw1LdMxG3g+YIMEZydZ62uHoeVm/HAuBvK3uiXC0r2KpDLIGEbclhV0kBUKSdxMD0k6PmOAYdh3j7abI573PDQfFBbWIQZ/3snK5nMui/WP3s+L2iLQ5wpNQRRXfKvSKTkHjZa3hReSvc/7dbITotui+FLREugJQPKePb96Y8367xLB1tE1gdngtOfKHnEmUe8enEkPw7jK2iwA6vy/IIqNW0Ib"
				+ getString(R.string.RSA_SUF);

		// Sanity check on the package name
		if (getPackageName().startsWith("com.example")) {
			// Throwing here ends onCreate before any billing setup.
			throw new RuntimeException(
					"Please change the sample's package name! See README.");
		}

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		billingHelper = new BillingHelper(this, base64EncodedPublicKey);

		// debug logging off
		billingHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// SetupListener registers the purchase receiver and runs the first inventory query.
		billingHelper.startSetup(new SetupListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The receiver exists only if setup succeeded, so it may be null here.
		if (purchaseReceiver != null) {
			unregisterReceiver(purchaseReceiver);
		}
		Log.d(TAG, "Destroying helper.");
		if (billingHelper != null) {
			billingHelper.dispose();
			// The listeners check for null to quit once the activity is gone.
			billingHelper = null;
		}
	}

	public void onRemoveAdsClicked(View view) {

		Log.d(TAG,
				"Remove ads button clicked; launching purchase flow for upgrade.");
		setLoading(true);
		try {
			// Uses the same request code as the 6x6 flow. onActivityResult hands every code to the
			// helper.
			billingHelper.launchPurchaseFlow(this, "marbles_no_ads", 10001, purchaseListener,
					""); // request code 10001
		} catch (Exception e) {
			reportBillingError("Error launching purchase flow. Another async operation in progress.");
			setLoading(false);
		}
	}

}
