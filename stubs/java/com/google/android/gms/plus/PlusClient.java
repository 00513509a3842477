// Stand-in for the Google Play services class com.google.android.gms.plus.PlusClient. No Google+
// sign-in is reached: connect() signs in a fixed stand-in Google account at once and reports it
// to onConnected on the main looper.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient {

	public static class Builder {

		private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;

		/**
		 * The stand-in never fails to connect, so the failure listener is never called.
		 */
		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
				GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
			// The context is dropped as well, whereas the library's builder uses it to bind to
			// Google Play services.
			this.connectionCallbacks = connectionCallbacks;
		}

		public PlusClient build() {
			return new PlusClient(connectionCallbacks);
		}
	}

	private static final String ACCOUNT_NAME = "rina.wijaya@example.com";

	private static final Person PERSON = new Person("104857361920485736152", "Rina Wijaya", "rina",
			Person.Gender.FEMALE, "1991-08-23", "Reads the news every morning.",
			new Person.Image("https://images.example/people/104857361920485736152/photo.jpg"));

	private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String accountName;

	private PlusClient(GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks) {
		this.connectionCallbacks = connectionCallbacks;
	}

	/**
	 * Signs in the stand-in account; onConnected follows on the main looper.
	 */
	public void connect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				accountName = ACCOUNT_NAME;
				connectionCallbacks.onConnected(null);
			}
		});
	}

	/**
	 * Drops the connection, and a connect still pending with it; onDisconnected is not called,
	 * as it is kept for a connection the service loses.
	 */
	public void disconnect() {
		handler.removeCallbacksAndMessages(null);
		accountName = null;
	}

	public boolean isConnected() {
		return accountName != null;
	}

	/**
	 * The stand-in offers one fixed account and keeps no account choice, so there is nothing to
	 * forget; the client stays connected until disconnect().
	 */
	public void clearDefaultAccount() {
	}

	/**
	 * The signed-in person, or null when not connected.
	 */
	public Person getCurrentPerson() {
		return isConnected() ? PERSON : null;
	}

	public String getAccountName() {
		return accountName;
	}
}
