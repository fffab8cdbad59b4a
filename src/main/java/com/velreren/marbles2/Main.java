/*
 * Start screen. On creation it starts BillingHelper setup with a key string and a
 * MainSetupListener, then shows the main layout. onClick opens MenuActivity and finishes this
 * screen, so going back skips it.
 */
package com.velreren.marbles2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velreren.marbles2.util.BillingHelper;

/**
 * Activity that implements Main Screen
 */
public class Main extends Activity  {

    BillingHelper licenseChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        licenseChecker = new BillingHelper(this,
                "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER");

        licenseChecker.startSetup(new MainSetupListener(this));

        setContentView(R.layout.main);
    }

    public void onClick(View v) {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        finish();
    }
}
