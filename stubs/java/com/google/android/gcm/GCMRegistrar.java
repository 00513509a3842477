// Stand-in for the GCM client library class com.google.android.gcm.GCMRegistrar. No GCM service
// is reached: register() makes a registration id itself, stores it and delivers it to the app's
// GCMIntentService as a REGISTRATION intent.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * The stand-in needs no Google services on the device, so every device can register.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * The stored registration id, or "" when the app has not registered.
	 */
	public static String getRegistrationId(Context context) {
		// No app-version check here: an id stored under an older app version is still returned,
		// where the library drops it once the version changed.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Makes a new registration id, stores it and sends it to the app's GCMIntentService, whose
	 * onRegistered receives it. The id does not depend on the sender ids.
	 */
	public static void register(Context context, String... senderIds) {
		// Makes a fresh id on every call, so registering again replaces the stored one; empty
		// sender ids are accepted, where the library rejects them.
		String registrationId = UUID.randomUUID().toString();
		// Stored before the service sees it, and commit writes at once, so getRegistrationId
		// returns the new id as soon as register returns; the library stores it only when the GCM
		// answer reaches its service.
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, getServiceClassName(context));
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	static String getServiceClassName(Context context) {
		// Fixed to <package>.GCMIntentService; both the registrar and the receiver send their
		// intents there.
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
