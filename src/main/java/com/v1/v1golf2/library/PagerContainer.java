package com.v1.v1golf2.library;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose first child is a ViewPager narrower than itself, so that the pages beside
 * the current one show at its sides. Touches on those sides go to the pager, as if made on its
 * centre, and the sides are redrawn while the pager scrolls.
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private boolean mNeedsRedraw = false;
	private final Point mCenter = new Point();
	private final Point mInitialTouch = new Point();

	public PagerContainer(Context context) {
		super(context);
		setClipChildren(false);
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPager = (ViewPager) getChildAt(0);
		mPager.addOnPageChangeListener(this);
	}

	public ViewPager getViewPager() {
		return mPager;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCenter.x = w / 2;
		mCenter.y = h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mInitialTouch.x = (int) ev.getX();
			mInitialTouch.y = (int) ev.getY();
		}
		ev.offsetLocation(mCenter.x - mInitialTouch.x, mCenter.y - mInitialTouch.y);
		return mPager.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mNeedsRedraw) {
			invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mNeedsRedraw = (state != ViewPager.SCROLL_STATE_IDLE);
	}
}
