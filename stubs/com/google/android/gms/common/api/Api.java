/*
 * Stand-in for Google Play services: an API that a GoogleApiClient is built with. See README.
 */
package com.google.android.gms.common.api;

public final class Api {
}
