/*
 * Runs the options screen of the second game, which has two toggles: music, saved under "music2",
 * and three-digit numbers, saved under "three_digit_numbers". onCreate loads both values, with the
 * three-digit toggle defaulting to true, and draws each checkbox image to match. Each click flips
 * the in-memory flag, writes it back straight away and swaps the image. The saved "level" value is
 * also read into savedLevel.
 */
package com.velreren.marbles2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.velreren.marbles2.util.PrefsUtils;

public class OptionsGameTwo extends Activity {
	private boolean musicOn = true;
	private boolean threeDigitsOn = true;
	private int savedLevel;
	private SharedPreferences prefs;

	private ImageView musicButton;
	private ImageView threeDigitsButton;
	private Tracker tracker;

	/**
	 * Logs both the field and the value PrefsUtils reports, before and after the write, so the two
	 * can be compared.
	 */
	public void saveSoundSetting() {
		Log.d("Options", "OptionsGameTwo sound before save mSoundOn = "
				+ musicOn + " PrefsUtils.isMusicOnGame2 ="
				+ PrefsUtils.isMusicOnGame2(this));

		SharedPreferences.Editor spe = prefs.edit();
		spe.putBoolean("music2", musicOn);
		spe.apply();

		Log.d("Options", "OptionsGameTwo sound after save mSoundOn = "
				+ musicOn + " PrefsUtils.isMusicOnGame2 ="
				+ PrefsUtils.isMusicOnGame2(this));
	}

	/**
	 * Writes the preference before updating the field, so the field and the stored value agree
	 * once this returns.
	 */
	public void saveThreeDigitNumbers(boolean threeDigitsOn) {
		SharedPreferences.Editor spe = prefs.edit();
		spe.putBoolean("three_digit_numbers", threeDigitsOn);
		spe.apply();
		this.threeDigitsOn = threeDigitsOn;
	}

	public void loadSoundSetting() {
		Log.d("Options", "OptionsGameTwo sound before load mSoundOn = "
				+ musicOn + " PrefsUtils.isMusicOnGame2 ="
				+ PrefsUtils.isMusicOnGame2(this));

		musicOn = PrefsUtils.isMusicOnGame2(this);

		Log.d("Options", "OptionsGameTwo sound after load mSoundOn = "
				+ musicOn + " PrefsUtils.isMusicOnGame2 ="
				+ PrefsUtils.isMusicOnGame2(this));
	}

	/**
	 * Reads prefs, so it may only be called after onCreate has assigned it. It returns 1 when no
	 * level has been saved.
	 */
	public int getSavedLevel() {
		return prefs.getInt("level", 1);
	}

	public void onClick(View view) {
		if (musicOn) {
			musicButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.unchecked));
			musicOn = false;
		} else {
			musicButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked));
			musicOn = true;
		}
		saveSoundSetting();
	}

	public void onClick_menu(View view) {
		view.setBackgroundColor(getResources().getColor(R.color.color_yellow));
		finish();
	}

	/**
	 * The new state is the opposite of threeDigitsOn. saveThreeDigitNumbers updates that field as
	 * well as the preference, so repeated clicks keep alternating.
	 */
	public void onClick_three_digits(View view) {
		if (threeDigitsOn) {
			saveThreeDigitNumbers(false);
			threeDigitsButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.unchecked));
		} else {
			saveThreeDigitNumbers(true);
			threeDigitsButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optionsgametwo);
		
		tracker = ((BallsApp) getApplication()).getTracker();
		tracker.setScreenName("OPTIONS GAME 2");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		// prefs must be set before any save or getSavedLevel call, and both flags must be loaded
		// before the checkbox images are chosen below.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		loadSoundSetting();
		threeDigitsOn = prefs.getBoolean("three_digit_numbers", true);

		musicButton = ((ImageView) findViewById(R.id.imageView13));
		if (musicOn) {
			musicButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked));
		} else {
			musicButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.unchecked));
		}

		threeDigitsButton = ((ImageView) findViewById(R.id.imageView40));
		if (threeDigitsOn) {
			threeDigitsButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.checked));
		} else {
			threeDigitsButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.unchecked));
		}
		savedLevel = getSavedLevel();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
