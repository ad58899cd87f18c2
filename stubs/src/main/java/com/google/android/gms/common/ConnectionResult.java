// Stand-in for Google Play services: the outcome of a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {
}
