// Stand-in for the GCM client library class com.google.android.gcm.GCMRegistrar. No GCM service
// is reached: register() makes a registration id itself, stores it and delivers it to the app's
// GCMIntentService as a REGISTRATION intent.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * The stand-in needs no Google services on the device, so every device can register.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Throws IllegalStateException when the manifest lacks the permission, the receiver or the
	 * service that GCM needs.
	 */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPermissionInfo(packageName + ".permission.C2D_MESSAGE", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + packageName
					+ ".permission.C2D_MESSAGE");
		}
		for (String action : new String[] { GCMBaseIntentService.ACTION_REGISTRATION,
				GCMBaseIntentService.ACTION_RECEIVE }) {
			Intent intent = new Intent(action).addCategory(packageName).setPackage(packageName);
			if (packageManager.queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("No receiver allowed to receive " + action);
			}
		}
		Intent service = new Intent().setClassName(packageName, getServiceClassName(context));
		if (packageManager.resolveService(service, 0) == null) {
			throw new IllegalStateException("No service " + getServiceClassName(context));
		}
	}

	/**
	 * The stored registration id, or "" when the app has not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Makes a new registration id, stores it and sends it to the app's GCMIntentService, whose
	 * onRegistered receives it. The id does not depend on the sender ids.
	 */
	public static void register(Context context, String... senderIds) {
		String registrationId = UUID.randomUUID().toString();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, getServiceClassName(context));
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static String getServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
