/**
 * Stand-in for the ActionBar-PullToRefresh library (not served by any
 * registry): listener told when a pull starts a refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/** Called when the user pulls a view far enough to start a refresh. */
public interface OnRefreshListener {
	/**
	 * @param view the child view that was pulled
	 */
	void onRefreshStarted(View view);
}
