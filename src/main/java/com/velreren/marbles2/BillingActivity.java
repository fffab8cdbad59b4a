/*
 * Shows a purchase screen for the product named by the launching intent's "sku" extra, with an
 * optional "title" extra as the heading. onCreate wires the buttons, creates a BillingHelper with
 * the embedded public key, and starts setup; the setup outcome goes to a SetupInventoryListener
 * that carries a ConsumeTestPurchaseListener. Purchases start through launchPurchase, and their
 * result comes back through onActivityResult, which hands it to the helper first. onDestroy
 * disposes the helper.
 */
package com.velreren.marbles2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.velreren.marbles2.util.BillingHelper;

public class BillingActivity extends Activity {
	BillingHelper helper;
	
	String sku;
	
	private String title;

	static final String TAG = BillingActivity.class.getSimpleName();

	/**
	 * Public key handed to the BillingHelper constructor in onCreate.
	 */
	String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgJglohkS3EDboFDBbPsBPuhoauccWcV1D4GARh9lOX/C2BMywNiYj3gm3NUf157ImB4nYGIukMfkKw50OrxE2LGQKxKOXUe0hFOhI4Y9wb+ylfKZM1ELzAn3l4GXr6nIi3Sx8MiV975SoipUn1ka2mkcgLIGKexZHWKRAaQ682PWvUvty2YlmoCwZIXz9k2PbHTBCFEb1o7Pi5rEBTt+G6i38cmMNIh0hvndTYUYJ7XsjJ+41iiJ+5TfpM11ke6dKkfPhMupLtGFeCF2jFnGiWkkxV5xCmjalVWJRPIvDQEeyGf6FFrFYcsGS8UDXmPTneU72pBlAFqZfRMVU3w14wIDAQAB";

	/**
	 * Each purchase gets a fresh listener bound to this activity; the fixed string is passed as
	 * the fifth argument to helper.launchPurchaseFlow.
	 */
	final void launchPurchase(String sku, int requestCode) {
		PurchaseResultListener purchaseListener = new PurchaseResultListener(this);
		helper.launchPurchaseFlow(this, sku, requestCode, purchaseListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
	}
	
	/**
	 * The buy and later buttons each get a listener bound to this activity; the heading keeps the
	 * layout's text unless the intent supplied a title.
	 */
	private void setupViews() {
		((Button) findViewById(R.id.buyBtn)).setOnClickListener(new PurchaseButtonListener(this));
		((Button) findViewById(R.id.laterBtn)).setOnClickListener(new CloseButtonListener(this));
		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		if(title!=null)
		titleTextView.setText(title);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the helper does not recognise fall through to the default Activity handling.
		if (!helper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		// 10001 is the same value as Complete.RC_REQUEST, and result code 0 is
		// Activity.RESULT_CANCELED, so a cancelled purchase with that code closes this screen.
		if(requestCode==10001&&resultCode==0){
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billing);
		helper = new BillingHelper(this, publicKey);
		// Unlike Complete, this passes true to helper.enableDebugLogging before setup.
		helper.enableDebugLogging(true);
		// Without extras, sku and title stay null, and setupViews leaves the heading unchanged.
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			sku= extras.getString("sku");
			title= extras.getString("title");
		}
		setupViews();
		
		
		// The consume listener is not called here; it is handed to the setup listener, which
		// receives the setup outcome.
		ConsumeTestPurchaseListener consumeListener = new ConsumeTestPurchaseListener(this);
		helper.startSetup(new SetupInventoryListener(this, consumeListener));
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The helper is disposed only if onCreate created it, then the reference is dropped.
		if (helper != null)
			helper.dispose();
		helper = null;
	}

}
