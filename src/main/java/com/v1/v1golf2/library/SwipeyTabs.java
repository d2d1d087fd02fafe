/*
 * Draws a horizontal row of equal-width tabs built from an adapter, marks the selected tab and
 * paints a 3dp bar under it. The owner forwards the pager's scroll and selection callbacks, which
 * move the bar between tabs as a page is dragged. While unusable, the strip swallows every touch,
 * so no tab reacts.
 */
package com.v1.v1golf2.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The tab strip above a pager: one tab per page, made by the adapter, the current one selected and
 * underlined. The underline follows the pager as it is dragged. While not usable, the tabs take no
 * touches.
 */
public class SwipeyTabs extends LinearLayout {
	/**
	 * Also applied to the tabs that a later setAdapter call adds.
	 */
	private boolean mUsable = true;
	private int mPosition = 0;
	/**
	 * The fraction of the way from mPosition toward the next tab, 0 when the pager has settled.
	 */
	private float mOffset = 0;
	private final Paint mIndicator = new Paint();
	private final int mIndicatorHeight;

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mIndicator.setColor(0xFF33B5E5);
		// 3dp in pixels; at a density of 2.0 this is 6.
		mIndicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(SwipeyTabsAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = adapter.getTab(i, this);
			tab.setEnabled(mUsable);
			// A width of 0 with weight 1 shares the strip equally among the tabs.
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		onPageSelected(0);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		mOffset = positionOffset;
		invalidate();
	}

	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
		mPosition = position;
		mOffset = 0;
		invalidate();
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void setUsable(boolean usable) {
		mUsable = usable;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setEnabled(usable);
		}
	}

	public boolean getUsable() {
		return mUsable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true when unusable takes the gesture from the tabs, and onTouchEvent then
		// consumes it.
		return !mUsable || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !mUsable || super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Covers an empty strip, for example before any adapter is set.
		if (mPosition >= getChildCount()) {
			return;
		}
		View tab = getChildAt(mPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (mOffset > 0 && mPosition + 1 < getChildCount()) {
			View next = getChildAt(mPosition + 1);
			// Slides both edges toward the next tab. With tabs spanning 0 to 100 and 100 to 200
			// and an offset of 0.25, the bar runs from 25 to 125.
			left += (next.getLeft() - left) * mOffset;
			right += (next.getRight() - right) * mOffset;
		}
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicator);
	}
}
