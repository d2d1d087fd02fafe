// Completed by the issue 'Action camera: connect, live preview, record, list and import its videos'.
package com.v1.v1golf2.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout whose first child is a ViewPager. */
public class PagerContainer extends FrameLayout {

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPager getViewPager() {
		return (ViewPager) getChildAt(0);
	}
}
