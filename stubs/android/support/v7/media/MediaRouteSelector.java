// Stand-in for mediarouter-v7's MediaRouteSelector: the control categories a route must support to be offered.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
	final List<String> mControlCategories;

	private MediaRouteSelector(List<String> controlCategories) {
		mControlCategories = controlCategories;
	}

	public static final class Builder {
		private final List<String> mControlCategories = new ArrayList<>();

		/**
		 * Here a null category is added; the real Builder throws IllegalArgumentException.
		 */
		public Builder addControlCategory(String category) {
			if (!mControlCategories.contains(category)) {
				mControlCategories.add(category);
			}
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(new ArrayList<>(mControlCategories));
		}
	}
}
