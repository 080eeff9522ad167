// Stand-in for mediarouter-v7's MediaRouter: it keeps the callbacks with their selectors, the default route and the
// selected one, and while a callback asks for discovery it finds the stand-in Cast devices nearby as routes.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MediaRouter {
	public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;

	private static MediaRouter sInstance;

	private final Context mContext;
	private final Map<Callback, MediaRouteSelector> mCallbacks = new LinkedHashMap<>();
	private final Set<Callback> mDiscovering = new HashSet<>();
	private final RouteInfo mDefaultRoute = new RouteInfo("Phone", "android.media.intent.category.LIVE_AUDIO", null);
	private RouteInfo mSelectedRoute = mDefaultRoute;

	private MediaRouter(Context context) {
		mContext = context;
	}

	/** One router for the application, as the real one is one for the process. */
	public static MediaRouter getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != application) {
			sInstance = new MediaRouter(application);
		}
		return sInstance;
	}

	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		mCallbacks.put(callback, selector);
		if ((flags & CALLBACK_FLAG_REQUEST_DISCOVERY) != 0) {
			mDiscovering.add(callback);
		} else {
			mDiscovering.remove(callback);
		}
	}

	public void removeCallback(Callback callback) {
		mCallbacks.remove(callback);
		mDiscovering.remove(callback);
	}

	public RouteInfo getDefaultRoute() {
		return mDefaultRoute;
	}

	public RouteInfo getSelectedRoute() {
		return mSelectedRoute;
	}

	/** The default route, the selected one, and the nearby Cast devices while discovery is requested. */
	public List<RouteInfo> getRoutes() {
		List<RouteInfo> routes = new ArrayList<>();
		routes.add(mDefaultRoute);
		for (CastDevice device : CastDevice.NEARBY) {
			if (device == mSelectedRoute.mDevice) {
				routes.add(mSelectedRoute);
			} else if (!mDiscovering.isEmpty()) {
				routes.add(new RouteInfo(device.getFriendlyName(), CastMediaControlIntent.CATEGORY_CAST, device));
			}
		}
		return routes;
	}

	/** Tells the callbacks whose selector matches that the old route was unselected and the new one selected. */
	public void selectRoute(RouteInfo route) {
		RouteInfo old = mSelectedRoute;
		if (route == old) {
			return;
		}
		mSelectedRoute = route;
		for (Map.Entry<Callback, MediaRouteSelector> entry : new ArrayList<>(mCallbacks.entrySet())) {
			if (old.matchesSelector(entry.getValue())) {
				entry.getKey().onRouteUnselected(this, old);
			}
			if (route.matchesSelector(entry.getValue())) {
				entry.getKey().onRouteSelected(this, route);
			}
		}
	}

	public abstract static class Callback {
		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}
	}

	public static final class RouteInfo {
		private final String mName;
		private final String mCategory;
		private final CastDevice mDevice;
		private final Bundle mExtras = new Bundle();

		RouteInfo(String name, String category, CastDevice device) {
			mName = name;
			mCategory = category;
			mDevice = device;
			if (device != null) {
				device.putInBundle(mExtras);
			}
		}

		public String getName() {
			return mName;
		}

		public Bundle getExtras() {
			return mExtras;
		}

		/** A Cast device's route serves the Cast category of any receiver app. */
		public boolean matchesSelector(MediaRouteSelector selector) {
			for (String category : selector.mControlCategories) {
				if (category.startsWith(mCategory)) {
					return true;
				}
			}
			return false;
		}
	}
}
