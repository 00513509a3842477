// Stand-in for the Google Play services class com.google.android.gms.plus.Plus: the Google+ API
// and its sign-in scope, for GoogleApiClient.Builder.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

	public static final Api API = new Api();

	public static final Scope SCOPE_PLUS_LOGIN = new Scope();

	private Plus() {
	}
}
