// Stand-in for the GCM client library class com.google.android.gcm.GCMBroadcastReceiver: hands
// each GCM intent it receives to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Always targets <package>.GCMIntentService; the library's receiver lets subclasses change
		// that class name and holds a wake lock, which this receiver does not.
		intent.setClassName(context, GCMRegistrar.getServiceClassName(context));
		context.startService(intent);
	}
}
