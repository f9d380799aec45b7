/**
 * Stand-in for the ActionBar-PullToRefresh library (not served by any
 * registry): builder that sets up a PullToRefreshLayout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/** Entry point for setting up a {@link PullToRefreshLayout}. */
public class ActionBarPullToRefresh {

	/** Starts setting up pull to refresh for a layout in the activity. */
	public static SetupWizard from(Activity activity) {
		return new SetupWizard(activity);
	}

	/** Collects the options, then hands them to the layout in {@link #setup}. */
	public static class SetupWizard {
		/**
		 * The activity goes unused in this stub; the library attaches its header to the activity's
		 * window.
		 */
		private final Activity mActivity;
		private boolean mAllChildrenPullable;
		private OnRefreshListener mListener;

		SetupWizard(Activity activity) {
			mActivity = activity;
		}

		/** Marks every child of the layout as pullable. */
		public SetupWizard allChildrenArePullable() {
			mAllChildrenPullable = true;
			return this;
		}

		/** Sets the listener told when a refresh starts. */
		public SetupWizard listener(OnRefreshListener l) {
			mListener = l;
			return this;
		}

		/** Hands the listener and the pullable children to the layout. */
		public void setup(PullToRefreshLayout layout) {
			List<View> pullable = new ArrayList<View>();
			if (mAllChildrenPullable) {
				for (int i = 0; i < layout.getChildCount(); i++) {
					View child = layout.getChildAt(i);
					if (!layout.isProgressView(child)) {
						pullable.add(child);
					}
				}
			}
			layout.setUp(mListener, pullable);
		}
	}
}
