/**
 * Stand-in for the ActionBar-PullToRefresh library (not served by any
 * registry): a layout that starts a refresh when a child scrolled to its top
 * is pulled down, and shows a progress bar at its top while refreshing.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Frame layout with pullable children. Its last child is an indeterminate
 * horizontal progress bar at the top, visible only while refreshing.
 */
public class PullToRefreshLayout extends FrameLayout {

	private static final int DEFAULT_THRESHOLD_DP = 80;

	private final ProgressBar mProgress;
	private final int mTouchSlop;
	private final List<View> mPullable = new ArrayList<View>();
	private OnRefreshListener mListener;
	private boolean mRefreshing;

	private View mTarget;
	private float mDownX;
	private float mDownY;
	private boolean mPulling;

	/** Creates the layout in code. */
	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	/** Creates the layout from XML. */
	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Progress shows as the layout's own last child here; the library shows its header over
		// the action bar.
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setIndeterminate(true);
		mProgress.setVisibility(View.GONE);
		super.addView(mProgress, -1, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	/** Keeps the progress bar the last child. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child != mProgress && mProgress != null) {
			int progressIndex = indexOfChild(mProgress);
			if (progressIndex >= 0 && (index < 0 || index > progressIndex)) {
				index = progressIndex;
			}
		}
		super.addView(child, index, params);
	}

	/** Shows (true) or hides (false) that the layout is refreshing. */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	/** Hides that the layout is refreshing. */
	public void setRefreshComplete() {
		setRefreshing(false);
	}

	boolean isProgressView(View v) {
		return v == mProgress;
	}

	void setUp(OnRefreshListener listener, List<View> pullable) {
		mListener = listener;
		mPullable.clear();
		mPullable.addAll(pullable);
	}

	/** The pull distance that starts a refresh. */
	private float threshold() {
		if (getHeight() > 0) {
			return getHeight() / 4f;
		}
		return DEFAULT_THRESHOLD_DP * getResources().getDisplayMetrics().density;
	}

	/** The visible pullable child under (x, y); any one if not laid out yet. */
	private View findTarget(float x, float y) {
		View fallback = null;
		for (View v : mPullable) {
			if (v.getParent() != this || v.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (x >= v.getLeft() && x < v.getRight() && y >= v.getTop() && y < v.getBottom()) {
				return v;
			}
			if (fallback == null) {
				fallback = v;
			}
		}
		return (getWidth() == 0 || getHeight() == 0) ? fallback : null;
	}

	private boolean canPull() {
		return mTarget != null && !mRefreshing;
	}

	/** Whether a move to (x, y) is a downward pull on a child at its top. */
	private boolean startsPull(float x, float y) {
		float dx = x - mDownX;
		float dy = y - mDownY;
		return canPull() && dy > mTouchSlop && dy > Math.abs(dx)
				&& !mTarget.canScrollVertically(-1);
	}

	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mPulling = false;
		mTarget = findTarget(mDownX, mDownY);
	}

	private void beginPull() {
		mPulling = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/** Starts refreshing, once, when the pull to y passes the threshold. */
	private void pullTo(float y) {
		if (mTarget != null && !mRefreshing && y - mDownY >= threshold()) {
			setRefreshing(true);
			if (mListener != null) {
				mListener.onRefreshStarted(mTarget);
			}
		}
	}

	private void reset() {
		mPulling = false;
		mTarget = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && startsPull(ev.getX(), ev.getY())) {
				beginPull();
				pullTo(ev.getY());
			}
			return mPulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			reset();
			return false;
		default:
			return mPulling;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return canPull();
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				if (!startsPull(ev.getX(), ev.getY())) {
					return canPull();
				}
				beginPull();
			}
			pullTo(ev.getY());
			return true;
		case MotionEvent.ACTION_UP:
			if (mPulling) {
				pullTo(ev.getY());
			}
			reset();
			return true;
		case MotionEvent.ACTION_CANCEL:
			reset();
			return true;
		default:
			return mPulling;
		}
	}
}
