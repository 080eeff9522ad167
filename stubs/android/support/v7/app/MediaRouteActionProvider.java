// Stand-in for mediarouter-v7's MediaRouteActionProvider: the Cast button of the action bar. Tapping it lists the
// routes that match its selector, and picking one selects it on the router; while such a route is selected, it offers
// to stop casting instead, which returns the router to the default route.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteActionProvider extends ActionProvider {
	private final MediaRouter mRouter;
	private MediaRouteSelector mSelector = new MediaRouteSelector.Builder().build();

	public MediaRouteActionProvider(Context context) {
		super(context);
		mRouter = MediaRouter.getInstance(context);
	}

	public void setRouteSelector(MediaRouteSelector selector) {
		mSelector = selector;
	}

	@Override
	public View onCreateActionView() {
		Button button = new Button(getContext());
		button.setText("Cast");
		button.setOnClickListener(view -> showDialog());
		return button;
	}

	private void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		MediaRouter.RouteInfo selected = mRouter.getSelectedRoute();
		if (selected.matchesSelector(mSelector)) {
			dialog.setTitle(selected.getName()).setPositiveButton("Stop casting",
					(d, which) -> mRouter.selectRoute(mRouter.getDefaultRoute()));
		} else {
			final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
			List<String> names = new ArrayList<>();
			for (MediaRouter.RouteInfo route : mRouter.getRoutes()) {
				if (route.matchesSelector(mSelector)) {
					routes.add(route);
					names.add(route.getName());
				}
			}
			dialog.setTitle("Cast to").setItems(names.toArray(new String[0]),
					(d, which) -> mRouter.selectRoute(routes.get(which)));
		}
		dialog.show();
	}
}
