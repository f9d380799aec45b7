/**
 * Stand-in for the SlidingMenu library (not served by any registry): a small
 * layout with a menu lying under the content on the left, opened by sliding
 * the content to the right.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a content ("above") view and a menu ("behind") view. The menu is as
 * wide as this view minus a 60dp behind offset; opening the menu shifts the
 * content right by the menu width.
 */
public class SlidingMenu extends FrameLayout {

	/** A sideways drag may open the menu only near the content's left edge. */
	public static final int TOUCHMODE_MARGIN = 0;

	/** A sideways drag may open the menu anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** Transforms the canvas the menu is drawn on. */
	public interface CanvasTransformer {
		/**
		 * @param canvas the canvas the menu is about to be drawn on
		 * @param percentOpen 0 when closed up to 1 when fully open
		 */
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	/**
	 * The behind offset is fixed here; the library lets it be set with setBehindOffset.
	 */
	private static final int BEHIND_OFFSET_DP = 60;
	private static final int MARGIN_DP = 48;

	private final int mBehindOffset;
	private final int mMarginWidth;
	private final int mTouchSlop;

	private View mContent;
	private View mMenu;
	private CanvasTransformer mTransformer;
	private int mTouchMode = TOUCHMODE_FULLSCREEN;
	private boolean mOpen;

	/** Current content offset in pixels, 0 (closed) .. menu width (open). */
	private float mOffset;

	private float mDownX;
	private float mDownY;
	private boolean mCanDrag;
	private boolean mDragging;
	private float mDragStartX;
	private float mDragStartOffset;

	/** Creates a closed, empty sliding menu. */
	public SlidingMenu(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		mBehindOffset = Math.round(BEHIND_OFFSET_DP * density);
		mMarginWidth = Math.round(MARGIN_DP * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Sets the content view, shown above the menu. */
	public void setContent(View v) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = v;
		if (v != null) {
			addView(v);
		}
		applyOffset();
	}

	/** Sets the menu view, lying under the content on the left. */
	public void setMenu(View v) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = v;
		if (v != null) {
			addView(v, 0);
		}
		applyOffset();
	}

	/** Opens the menu if it is closed, closes it if it is open; immediate. */
	public void toggle() {
		mDragging = false;
		mOpen = !mOpen;
		applyOffset();
	}

	/** Returns whether the menu is open. */
	public boolean isMenuShowing() {
		return mOpen;
	}

	/**
	 * Sets where a sideways drag on the content may open the menu:
	 * {@link #TOUCHMODE_FULLSCREEN} or {@link #TOUCHMODE_MARGIN}.
	 */
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	/** Sets the transformer the menu is drawn through, or null for none. */
	public void setBehindCanvasTransformer(CanvasTransformer t) {
		mTransformer = t;
		invalidate();
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/** Moves the content to the current offset and shows or hides the menu. */
	private void applyOffset() {
		int width = menuWidth();
		if (mDragging) {
			mOffset = Math.max(0, Math.min(width, mOffset));
		} else {
			mOffset = mOpen ? width : 0;
		}
		if (mContent != null) {
			mContent.setTranslationX(mOffset);
		}
		if (mMenu != null) {
			boolean visible = mOpen || mOffset > 0;
			mMenu.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (mMenu != null) {
			int menuWidth = Math.max(0, width - mBehindOffset);
			mMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int height = bottom - top;
		if (mMenu != null) {
			mMenu.layout(0, 0, mMenu.getMeasuredWidth(), height);
		}
		if (mContent != null) {
			mContent.layout(0, 0, right - left, height);
		}
		applyOffset();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == mMenu && mTransformer != null) {
			int width = menuWidth();
			float percentOpen = width > 0 ? mOffset / width : (mOpen ? 1f : 0f);
			canvas.save();
			mTransformer.transformCanvas(canvas, percentOpen);
			boolean result = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			return result;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	/** Whether a gesture starting at x may drag the content. */
	private boolean mayDragFrom(float x) {
		if (mContent == null || mMenu == null) {
			return false;
		}
		if (mOpen) {
			return x >= mOffset;
		}
		return mTouchMode == TOUCHMODE_FULLSCREEN || x <= mOffset + mMarginWidth;
	}

	/** Whether a move to (x, y) is a sideways drag in the useful direction. */
	private boolean startsDrag(float x, float y) {
		float dx = x - mDownX;
		float dy = y - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		return mOpen ? dx < 0 : dx > 0;
	}

	/** Starts dragging, measured from the down position, and moves to x. */
	private void beginDrag(float x) {
		mDragging = true;
		mDragStartX = mDownX;
		mDragStartOffset = mOffset;
		dragTo(x);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void dragTo(float x) {
		mOffset = mDragStartOffset + x - mDragStartX;
		applyOffset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mCanDrag = mayDragFrom(mDownX);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				return true;
			}
			if (mCanDrag && startsDrag(ev.getX(), ev.getY())) {
				beginDrag(ev.getX());
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mCanDrag = false;
			mDragging = false;
			return false;
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && mDragging) {
			dragTo(ev.getX());
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Not dragging yet: decide as when intercepting.
			onInterceptTouchEvent(ev);
			return mCanDrag;
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mDragging) {
				if (action == MotionEvent.ACTION_UP) {
					dragTo(ev.getX());
				}
				// Settles by position past half the menu width only, without the library's fling
				// velocity or animation.
				mOpen = mOffset > menuWidth() / 2f;
				mDragging = false;
				applyOffset();
			}
			mCanDrag = false;
			return true;
		}
		return mDragging;
	}
}
