// Stand-in for the Google Play services class com.google.android.gms.common.api.GoogleApiClient.
// No Play services are reached: connect() connects at once for the stand-in account and reports
// it to the callbacks on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

		/**
		 * The context is ignored.
		 */
		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		/**
		 * The stand-in never fails to connect, so the listener is never called.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/**
		 * The stand-in account answers every API and scope, so what is asked for changes nothing.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		/**
		 * Builds without any addApi call, where the library's build throws IllegalStateException
		 * when no API was added.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(connectionCallbacks);
		}
	}

	private final List<ConnectionCallbacks> connectionCallbacks;
	private boolean connected;

	/**
	 * Keeps the builder's own list, so callbacks added to the builder after build are called too.
	 */
	private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
		this.connectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		// Each call posts another round, so a second connect calls every callback again, where
		// Play services' connect does nothing on a client that is already connected or connecting.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Stays false until the posted runnable runs, so isConnected right after connect
				// is false; nothing sets it back to false.
				connected = true;
				for (ConnectionCallbacks callbacks : connectionCallbacks) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}
}
