// Stand-in for Google Play services' PendingResult: the outcome of a call to the stand-in Cast device, handed to
// its callback on the main looper, as Play services does.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(mResult));
	}
}
