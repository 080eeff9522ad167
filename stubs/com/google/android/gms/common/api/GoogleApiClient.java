// Stand-in for Google Play services' GoogleApiClient, for the Cast API alone: connect() reaches the stand-in Cast
// device named in its Cast.CastOptions, and the outcome is posted to the main looper, as Play services does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private Cast.CastOptions mCastOptions;
		private ConnectionCallbacks mConnectionCallbacks;
		private OnConnectionFailedListener mConnectionFailedListener;

		public Builder(Context context) {
		}

		public Builder addApi(Api api, Cast.CastOptions options) {
			mCastOptions = options;
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mConnectionCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mConnectionFailedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	/** Read by the stand-in Cast device: whom it talks to and whom it tells of the connection's changes. */
	public final Cast.CastOptions castOptions;
	public final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener mConnectionFailedListener;
	private boolean mConnecting;
	private boolean mConnected;

	private GoogleApiClient(Builder builder) {
		castOptions = builder.mCastOptions;
		connectionCallbacks = builder.mConnectionCallbacks;
		mConnectionFailedListener = builder.mConnectionFailedListener;
	}

	public void connect() {
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			// A disconnect() before this runs cancels the attempt.
			if (!mConnecting) {
				return;
			}
			mConnecting = false;
			mConnected = castOptions.device.accept(this);
			if (mConnected) {
				connectionCallbacks.onConnected(null);
			} else {
				mConnectionFailedListener.onConnectionFailed(new ConnectionResult());
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}
}
