/*
 * Runs the options screen of the first game: a music toggle kept under the "music" preference, and
 * three level buttons that start the Game activity at a chosen level. onCreate reads the saved
 * "level" preference and the level 3 purchase flag, marks the matching level images unlocked, and
 * sets each matching unlocked field to 1. onClick_play_level only launches a level whose field is
 * 1. Saved level 1 unlocks level 1, saved level 2 or 3 unlocks levels 1 and 2, and level 3 is
 * unlocked only by the purchase.
 */
package com.velreren.marbles2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.velreren.marbles2.util.PrefsUtils;

public class Options extends Activity {
	private boolean musicOn = true;
	private SharedPreferences prefs;

	/**
	 * Each is 1 when its level may be played and 0 otherwise; they are set only in onCreate.
	 */
	private int level1Unlocked;
	private int level2Unlocked;
	private int level3Unlocked;

	private ImageView musicButton;

	public void saveMusicSetting() {
		SharedPreferences.Editor spe = prefs.edit();
		spe.putBoolean("music", musicOn);
		spe.apply();
	}

	public void loadMusicSetting() {
		musicOn = PrefsUtils.isMusicOn(this);
	}

	/**
	 * Flips musicOn, swaps the checkbox image to match, then writes the value at once, so leaving
	 * the screen needs no further save.
	 */
	public void onClick(View view) {
		if (musicOn) {
			musicButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.unchecked));
			musicOn = false;
		} else {
			musicButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.checked));
			musicOn = true;
		}
		saveMusicSetting();
	}

	public void onClick_menu(View view) {
		finish();
	}

	/**
	 * The button is highlighted yellow first. If its level is locked, the colour is reset to
	 * back_op and nothing starts.
	 */
	public void onClick_play_level(View view) {
		view.setBackgroundColor(getResources().getColor(R.color.color_yellow));
		Intent levelIntent = new Intent(this, Game.class);

		int button = 0;

		if (view.getId() == R.id.one) {
			button = level1Unlocked;
			levelIntent.putExtra("new_level", 1);
			levelIntent.putExtra("set_level_bool", true);
			// lev_bool is added for level 1 only when neither level 2 nor level 3 is unlocked. For
			// example, saved level 1 without the purchase leaves both other fields 0, so lev_bool
			// is true.
			if(level2Unlocked != 1 && level3Unlocked != 1)
				levelIntent.putExtra("lev_bool", true);
		}
		if (view.getId() == R.id.two) {
			button = level2Unlocked;
			levelIntent.putExtra("new_level", 2);
			levelIntent.putExtra("set_level_bool", true);
			// For level 2, lev_bool is true only when level 1 is unlocked and level 3 is not, that
			// is, saved level 2 or 3 without the purchase.
			if(level1Unlocked == 1 && level3Unlocked != 1)
				levelIntent.putExtra("lev_bool", true);
		}
		if (view.getId() == R.id.three) {
			button = level3Unlocked;
			levelIntent.putExtra("new_level", 3);
			levelIntent.putExtra("set_level_bool", true);
			// For level 3, lev_bool is written, as false, only when all three levels are unlocked;
			// otherwise the extra is left out.
			if(level1Unlocked == 1 && level2Unlocked == 1 && level3Unlocked == 1)
				levelIntent.putExtra("lev_bool", false);
		}
		// button stays 0 for a view matching none of the three ids, so such a view is treated as
		// locked.
		if (button == 1) {
			startActivity(levelIntent);
			// Finishing here removes the options screen from the back stack, so backing out of the
			// game does not return to it.
			finish();
		} else {
			view.setBackgroundColor(getResources().getColor(R.color.back_op));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);

		musicButton = (ImageView) findViewById(R.id.imageView13);

		// Initialize analytics
		Tracker tracker = ((BallsApp) getApplication()).getTracker();
		tracker.setScreenName("OPTIONS GAME 1");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to 1 when nothing has been saved, which unlocks only level 1.
		int savedLevel = prefs.getInt("level", 1);
		loadMusicSetting();
		if (musicOn)
			musicButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.checked));
		else
			musicButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.unchecked));
		
		// Checked before the saved level, so a purchased level 3 is unlocked whatever level was
		// saved.
		if(PrefsUtils.isLevel3Bought(this)) { // If level 3 purchased
			((ImageView) findViewById(R.id.imageView42))
			.setBackgroundDrawable(getResources().getDrawable(R.drawable.unlocked_bg));
			level3Unlocked = 1;
		}

		if (savedLevel == 1) {
			((ImageView) findViewById(R.id.imageView38))
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.unlocked_bg));
			level1Unlocked = 1;
		} else if (savedLevel == 2 || savedLevel == 3) { // Level 3 itself only unlocked if purchased (above)
			((ImageView) findViewById(R.id.imageView38))
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.unlocked_bg));
			((ImageView) findViewById(R.id.imageView40))
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.unlocked_bg));
			level1Unlocked = 1;
			level2Unlocked = 1;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
