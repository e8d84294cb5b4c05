/*
 * Stand-in for Google Play services (a separate program on a device, absent from this host):
 * only the members that ListViewActivity calls. See README.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
