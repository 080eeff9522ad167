// Stand-in for Google Play services' CastDevice, and for the Cast device itself: it launches and stops the receiver
// app, keeps the phone's channels and records what the phone sends. The receiver game is not rebuilt: whoever plays
// it (a test) sends its messages and causes its failures through the public device-side methods below.
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CastDevice {
	/** The devices on the network, which the media router finds while it discovers. */
	public static final List<CastDevice> NEARBY = new ArrayList<>();
	private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

	private final String mFriendlyName;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Cast.MessageReceivedCallback> mChannels = new HashMap<>();
	private final Map<String, List<String>> mReceived = new HashMap<>();
	private GoogleApiClient mClient;
	private String mApplicationId;
	private String mSessionId;
	private int mLaunches;
	private boolean mRefuseConnections;
	private boolean mFailLaunches;

	public CastDevice(String friendlyName) {
		mFriendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return mFriendlyName;
	}

	public void putInBundle(Bundle extras) {
		extras.putString(EXTRA_CAST_DEVICE, mFriendlyName);
	}

	public static CastDevice getFromBundle(Bundle extras) {
		for (CastDevice device : NEARBY) {
			if (device.mFriendlyName.equals(extras.getString(EXTRA_CAST_DEVICE))) {
				return device;
			}
		}
		return null;
	}

	/** Phone side: a client connects; false when the device refuses it. */
	public boolean accept(GoogleApiClient client) {
		if (mRefuseConnections) {
			return false;
		}
		mClient = client;
		return true;
	}

	Cast.ApplicationConnectionResult launch(String applicationId, boolean relaunchIfRunning) {
		if (mFailLaunches) {
			return new Cast.ApplicationConnectionResult(null);
		}
		boolean launch = relaunchIfRunning || !applicationId.equals(mApplicationId);
		if (launch) {
			mApplicationId = applicationId;
			mSessionId = "session-" + (++mLaunches);
			mChannels.clear();
		}
		return new Cast.ApplicationConnectionResult(mSessionId);
	}

	void setChannel(String namespace, Cast.MessageReceivedCallback channel) {
		mChannels.put(namespace, channel);
	}

	Status stop(String sessionId) {
		if (mSessionId == null || !mSessionId.equals(sessionId)) {
			return new Status(Status.FAILED);
		}
		mApplicationId = null;
		mSessionId = null;
		mChannels.clear();
		return new Status(Status.SUCCESS);
	}

	Status receive(String namespace, String message) {
		if (mSessionId == null) {
			return new Status(Status.FAILED);
		}
		getReceived(namespace).add(message);
		return new Status(Status.SUCCESS);
	}

	/** Device side: what the phone has sent on a namespace, in order. */
	public List<String> getReceived(String namespace) {
		if (!mReceived.containsKey(namespace)) {
			mReceived.put(namespace, new ArrayList<String>());
		}
		return mReceived.get(namespace);
	}

	/** Device side: the receiver app sends a message to the phone's channel on that namespace. */
	public void send(final String namespace, final String message) {
		toPhone(() -> {
			Cast.MessageReceivedCallback channel = mChannels.get(namespace);
			if (channel != null) {
				channel.onMessageReceived(this, namespace, message);
			}
		});
	}

	/** Device side: the receiver app quits by itself. */
	public void stopApplication() {
		stop(mSessionId);
		toPhone(() -> mClient.castOptions.listener.onApplicationDisconnected(0));
	}

	/** Device side: the receiver app that runs now, or null. */
	public String getRunningApplication() {
		return mApplicationId;
	}

	/** Device side: the connection drops, and the phone's channels with it; restoreConnection brings it back. */
	public void dropConnection() {
		mChannels.clear();
		toPhone(() -> mClient.connectionCallbacks.onConnectionSuspended(0));
	}

	public void restoreConnection(boolean appStillRunning) {
		if (!appStillRunning) {
			stop(mSessionId);
		}
		final Bundle hint = new Bundle();
		hint.putBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING, mSessionId == null);
		toPhone(() -> mClient.connectionCallbacks.onConnected(hint));
	}

	/** Device side: whether a phone holds an open connection. */
	public boolean isPhoneConnected() {
		return mClient != null && mClient.isConnected();
	}

	public void refuseConnections(boolean refuse) {
		mRefuseConnections = refuse;
	}

	public void failLaunches(boolean fail) {
		mFailLaunches = fail;
	}

	/** What the device tells the phone arrives on the main looper, and only while the phone is connected. */
	private void toPhone(final Runnable event) {
		mHandler.post(() -> {
			if (mClient != null && mClient.isConnected()) {
				event.run();
			}
		});
	}
}
