package com.velmetia.norskradio;

import android.app.Application;

import com.velmetia.norskradio.settings.SettingsActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's one analytics Tracker.
 */
public class NorskRadioApplication extends Application {

	private Tracker mTracker;

	/**
	 * Every screen asks for the Tracker when it resumes, so the statistics opt-in from
	 * SettingsActivity is applied here and takes effect from the next screen.
	 */
	public synchronized Tracker getTracker() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		boolean sendUserStats = getSharedPreferences(SettingsActivity.NORSK_RADIO_PERFERENCES, MODE_PRIVATE)
				.getBoolean(SettingsActivity.NORSK_RADIO_SENDUSERSTATS, true);
		analytics.setAppOptOut(!sendUserStats);
		if (mTracker == null) {
			mTracker = analytics.newTracker(getString(R.string.ga_trackingId));
		}
		return mTracker;
	}
}
