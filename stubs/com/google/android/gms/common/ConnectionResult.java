// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, which is not
// available here. The stand-in client never fails to connect, so no result is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
