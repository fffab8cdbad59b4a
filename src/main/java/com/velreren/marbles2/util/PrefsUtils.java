package com.velreren.marbles2.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.velreren.marbles2.R;

/**
 * Reads the preferences, each under the key that the code writing it uses.
 */
public class PrefsUtils {

	/**
	 * Every flag is read from the default shared preferences, and a missing key gives the default.
	 */
	private static boolean get(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static boolean isAdsDisabled(Context context) {
		// Purchase flags default to false, so nothing counts as bought until it is written.
		return get(context, context.getString(R.string.pref_ads_disabled), false);
	}

	public static boolean is6x6Bought(Context context) {
		return get(context, context.getString(R.string.pref_6x6_bought), false);
	}

	public static boolean isLevel3Bought(Context context) {
		return get(context, context.getString(R.string.pref_level3_bought), false);
	}

	// written by Options
	public static boolean isMusicOn(Context context) {
		// The music flags default to true, and their keys are literal rather than taken from
		// resources.
		return get(context, "music", true);
	}

	// written by OptionsGameTwo, the sound of both game 2 screens
	public static boolean isMusicOnGame2(Context context) {
		return get(context, "music2", true);
	}
}
