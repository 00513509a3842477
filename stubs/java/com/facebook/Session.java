// Stand-in for the Facebook Android SDK 3.x class com.facebook.Session. No Facebook sign-in
// service is reached: opening a session signs in a fixed stand-in Facebook account at once and
// reports it to the StatusCallback on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

public class Session {

	/**
	 * Receives each state change of a session.
	 */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/**
	 * Replaced by each openActiveSession call; nothing here closes it or sets it back to null.
	 */
	private static Session activeSession;

	private SessionState state = SessionState.OPENING;
	/**
	 * Each session makes a new random token from a UUID's 32 hex digits; the SDK's token comes
	 * from Facebook, and no server here checks this one.
	 */
	private final String accessToken = UUID.randomUUID().toString().replace("-", "");
	private final List<String> permissions;

	private Session(List<String> permissions) {
		this.permissions = permissions;
	}

	/**
	 * Makes a new session the active one and opens it for the stand-in account; the callback gets
	 * the opened session on the main looper. No login screen is shown, so allowLoginUI changes
	 * nothing.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			final StatusCallback callback) {
		final Session session = new Session(permissions);
		activeSession = session;
		// The callback runs once, with OPENED; OPENING is never reported to it, and no exception
		// is ever passed.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				session.state = SessionState.OPENED;
				callback.call(session, session.state, null);
			}
		});
		// Always returns the new session, even with allowLoginUI false, where the SDK returns null
		// when no cached token exists.
		return session;
	}

	/**
	 * The session of the last openActiveSession call, or null when none was opened.
	 */
	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * The stand-in starts no login activity, so no result belongs to this session: it returns
	 * false and leaves the session as it is.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * The stand-in account as the Graph API's /me answers it; email and birthday are only given
	 * when the session asked for them.
	 */
	JSONObject getUser() {
		// Every session gets the same account, whatever token it holds.
		JSONObject user = new JSONObject();
		try {
			user.put("id", "100006218043577");
			user.put("name", "Dana Hartono");
			user.put("first_name", "Dana");
			user.put("last_name", "Hartono");
			user.put("username", "dana.hartono");
			user.put("gender", "female");
			user.put("link", "https://www.facebook.com/dana.hartono");
			if (permissions.contains("email")) {
				user.put("email", "dana.hartono@example.com");
			}
			if (permissions.contains("user_birthday")) {
				user.put("birthday", "04/17/1990");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return user;
	}
}
