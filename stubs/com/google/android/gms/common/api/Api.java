// Stand-in for Google Play services' Api: names the API that a GoogleApiClient is built with (here only Cast.API).
package com.google.android.gms.common.api;

public final class Api {
}
