/*
 * A ViewPager that does not take over touches landing inside a child with id scroll, so that child
 * can handle its own gestures instead of the pager paging.
 */
package com.v1.v1golf2.library;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class PreviewViewPager extends ViewPager {
	
	private static final int TOP_MENU_HEIGHT = 45;
	
	public PreviewViewPager(Context context,
            AttributeSet attrs) {
		
		super(context, attrs);

	}
	  
	// Touches inside the scroll view are left to it instead of paging
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			// The touch y is shifted by the scroll view's window top less 45dp before the hit
			// test. Any exception is logged and falls back to normal paging.
			View scroll = findViewById(R.id.scroll);
			if(scroll != null) {
				Rect rect=new Rect();
				int[] pos=new int[2];
				scroll.getLocationInWindow(pos);
				scroll.getHitRect(rect);
				int x = (int)event.getX();
				int y = (int)event.getY();
				if(rect.contains(x, y - (pos[1] - (int) PreviewViewPager.dipToPixels(this.getContext(), TOP_MENU_HEIGHT)))) {
					return false;
				}
			}
			
		} catch (Exception e) {
			Log.e("PreviewViewPager", "Unable to intercept touch event");
		}
		return super.onInterceptTouchEvent(event);
	}
 	    
	/**
	 * Converts dp to pixels using the screen density; for example, 45dp at density 2.0 gives 90px.
	 */
	private static float dipToPixels(Context context, float dipValue) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
}
