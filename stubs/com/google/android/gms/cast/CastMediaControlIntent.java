// Stand-in for Google Play services' CastMediaControlIntent: the media route category of a Cast receiver app.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
	public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

	public static String categoryForCast(String applicationId) {
		return CATEGORY_CAST + "/" + applicationId;
	}
}
