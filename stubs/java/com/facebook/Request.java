// Stand-in for the Facebook Android SDK 3.x class com.facebook.Request: only the /me request,
// answered from the session's stand-in account instead of the Graph API.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	/**
	 * Receives the user of a /me request.
	 */
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Delivers the session's account to the callback on the main looper.
	 */
	public void executeAsync() {
		// Returns nothing, where the SDK's executeAsync returns the RequestAsyncTask it started.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphUser user = new GraphUser(session.getUser());
				// The response always carries the user and its JSON and never an error.
				callback.onCompleted(user, new Response(user, user.getInnerJSONObject().toString()));
			}
		});
	}
}
