// Completed by the issue 'Locker, stored, library, preview and feed screens'.
package com.v1.v1golf2.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The tab strip above a pager: one tab per page, from the adapter. */
public class SwipeyTabs extends LinearLayout {
	private boolean mUsable = true;

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(SwipeyTabsAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getTab(i, this), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		onPageSelected(0);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void setUsable(boolean usable) {
		mUsable = usable;
	}

	public boolean getUsable() {
		return mUsable;
	}
}
