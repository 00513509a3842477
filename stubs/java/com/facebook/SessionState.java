// Stand-in for the Facebook Android SDK 3.x class com.facebook.SessionState: the states a
// stand-in Session passes through.
package com.facebook;

/**
 * Only two states; the SDK's enum also has created, token-updated and closed states, which never
 * occur here.
 */
public enum SessionState {
	OPENING,
	OPENED
}
