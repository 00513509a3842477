// Stand-in for the Google Play services class com.google.android.gms.common.api.Scope: an OAuth
// scope a GoogleApiClient asks for.
package com.google.android.gms.common.api;

/**
 * Holds no scope string; the library's Scope is built from one.
 */
public final class Scope {
}
