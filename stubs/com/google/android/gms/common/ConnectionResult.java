// Stand-in for Google Play services' ConnectionResult: handed to OnConnectionFailedListener when the stand-in
// Cast device refuses a connection.
package com.google.android.gms.common;

public final class ConnectionResult {
}
