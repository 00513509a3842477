// Stand-in for the Google Play services class com.google.android.gms.common.api.Api: an API a
// GoogleApiClient is built for.
package com.google.android.gms.common.api;

/**
 * Not generic and holds nothing; the library's Api<O> carries its options type.
 */
public final class Api {
}
