// Stand-in for the Google Play services class com.google.android.gms.common.ConnectionResult:
// why a client failed to connect, with the activity that may resolve it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {

	private final PendingIntent resolution;

	/**
	 * Takes no status code and has no getErrorCode, unlike the Play services class, which is built
	 * with one.
	 */
	public ConnectionResult(PendingIntent resolution) {
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	/**
	 * Starts the resolving activity; its result comes back to the activity's onActivityResult
	 * with requestCode.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		// With no resolution this fails on the null PendingIntent, where Play services' class
		// returns without doing anything, so check hasResolution first.
		activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
