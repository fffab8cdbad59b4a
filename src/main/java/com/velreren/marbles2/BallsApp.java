/*
 * Lazily builds one analytics Tracker from the global_tracker XML and caches it; the getter is
 * synchronized so concurrent first calls create only one.
 */
package com.velreren.marbles2;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BallsApp extends Application {
	
	private Tracker tracker;
	
	public synchronized Tracker getTracker() {
		if(tracker==null){
			tracker = GoogleAnalytics.getInstance(this)
					.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

}
