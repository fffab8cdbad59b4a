/*
 * Shows the rules text for one of the two games and reports a screen view to analytics. A "rules"
 * extra of 2 selects the second game's text.
 */
package com.velreren.marbles2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

public class Rules extends Activity {
	
	private Tracker tracker;
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to 0 when the extra is absent, and any value other than 2 falls through to the
		// first game's rules.
		int rules = getIntent().getIntExtra("rules", 0);
		setContentView(R.layout.rules);
		
		TextView rulesText = (TextView) findViewById(R.id.textView);
		System.out.println(rules);
		if(rules == 2)
			rulesText.setText(R.string.rules2);
		else
			rulesText.setText(R.string.rules);
		
		// Initialize analytics
		tracker = ((BallsApp) getApplication()).getTracker();
		tracker.setScreenName("RULES");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
