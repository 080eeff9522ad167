// Stand-in for Google Play services' Cast GameManagerClient: MainActivity only declares a field of this type.
package com.google.android.gms.cast.games;

public class GameManagerClient {
}
