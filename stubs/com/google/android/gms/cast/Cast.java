// Stand-in for Google Play services' Cast API: CastApi does its work on the stand-in CastDevice that the client is
// connected to; results reach their callbacks on the main looper.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {
	public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";
	public static final Api API = new Api();
	public static final CastApi CastApi = new CastApi();

	public static class Listener {
		public void onApplicationDisconnected(int statusCode) {
		}
	}

	public interface MessageReceivedCallback {
		void onMessageReceived(CastDevice castDevice, String namespace, String message);
	}

	public static final class CastOptions {
		/** Read by the stand-in client: the device it connects to and whom it tells when the receiver app stops. */
		public final CastDevice device;
		public final Listener listener;

		private CastOptions(CastDevice castDevice, Listener castListener) {
			device = castDevice;
			listener = castListener;
		}

		public static Builder builder(CastDevice castDevice, Listener castListener) {
			return new Builder(new CastOptions(castDevice, castListener));
		}

		public static final class Builder {
			private final CastOptions mOptions;

			private Builder(CastOptions options) {
				mOptions = options;
			}

			public CastOptions build() {
				return mOptions;
			}
		}
	}

	public static final class ApplicationConnectionResult {
		private final String mSessionId;

		ApplicationConnectionResult(String sessionId) {
			mSessionId = sessionId;
		}

		/** Success when the device gave the launched app a session. */
		public Status getStatus() {
			return new Status(mSessionId != null ? Status.SUCCESS : Status.FAILED);
		}

		public String getSessionId() {
			return mSessionId;
		}
	}

	public static final class CastApi {
		public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
				String applicationId, boolean relaunchIfRunning) {
			// Unlike Play services, the device acts at call time, not asynchronously; only the
			// result's delivery waits for the main looper.
			return new PendingResult<>(device(client).launch(applicationId, relaunchIfRunning));
		}

		public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
				MessageReceivedCallback callbacks) throws IOException {
			device(client).setChannel(namespace, callbacks);
		}

		public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
			device(client).setChannel(namespace, null);
		}

		public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
			return new PendingResult<>(device(client).stop(sessionId));
		}

		public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
			return new PendingResult<>(device(client).receive(namespace, message));
		}

		private static CastDevice device(GoogleApiClient client) {
			if (!client.isConnected()) {
				throw new IllegalStateException("GoogleApiClient is not connected yet.");
			}
			return client.castOptions.device;
		}
	}
}
