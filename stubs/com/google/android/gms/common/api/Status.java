// Stand-in for Google Play services' Status: the outcome of a call to the stand-in Cast device.
package com.google.android.gms.common.api;

public final class Status {
	public static final int SUCCESS = 0;
	public static final int FAILED = 2100;

	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public boolean isSuccess() {
		return mStatusCode == SUCCESS;
	}
}
