// Stand-in for the GCM client library class com.google.android.gcm.GCMBaseIntentService: the
// service the GCM intents reach, calling the app's handler for each of them.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	/**
	 * Called when the GCM service dropped pushes it held for the device; the stand-in holds none.
	 */
	protected void onDeletedMessages(Context context, int total) {
	}

	protected abstract void onError(Context context, String errorId);

	/**
	 * Returns whether a failed registration should be retried; the stand-in registrar never
	 * fails, so it never asks.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/**
	 * A REGISTRATION intent carries the new registration id; a RECEIVE intent is a push, its data
	 * in the extras.
	 */
	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// Any REGISTRATION intent goes to onRegistered, even one without an id (which then passes
		// null); the library calls onError or onUnregistered when the intent carries an error or
		// unregistered extra.
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			// Every RECEIVE goes to onMessage, and other actions are dropped; the library sends
			// deleted-messages notices to onDeletedMessages instead, so onError, onUnregistered
			// and onDeletedMessages are never called from this class.
			onMessage(context, intent);
		}
	}
}
