/*
 * Lays out the two movie views held by AnalyzeActivity according to its compare mode, either split
 * side by side or stacked over each other at full size. Both views are measured to the same size
 * and their flash views are hidden on each layout pass.
 */
package com.v1.v1golf2.library;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

public class AnalyzeView extends ViewGroup {

	public AnalyzeView(Context context)
	{
		super(context);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);

		setLayoutParams(lp);

		// With splitting off, a multi-touch gesture is not divided between the two movie children.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			setMotionEventSplittingEnabled(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int w = r - l;
		int h = b - t;

		Rect r1 = new Rect(0, 0, w, h);
		Rect r2 = new Rect(0, 0, w, h);

		// Any mode other than the two handled leaves both rects covering the whole view.
		switch (AnalyzeActivity.nCompareMode)
		{

		case kCompareSxS:

			if (w > h)
			{
				// The split follows the longer side: for 1280x720, w becomes 640, so movie 0 gets
				// 0..640 and movie 1 gets 640..1280; a portrait view is cut into top and bottom
				// halves.
				w /= 2;

				r1.right = r1.left + w;
				r2.left = r1.right;
			} else
			{
				h /= 2;

				r1.bottom = r1.top + h;
				r2.top = r1.bottom;
			}

			break;

		case kCompareOverlay:
			try
			{
				// A control value of 2 puts movie 0 on top; any other value selects the movie at
				// that index.
				if (AnalyzeActivity.nMovieControl == 2)
					AnalyzeActivity.movie[0].bringToFront();
				else
					AnalyzeActivity.movie[AnalyzeActivity.nMovieControl].bringToFront();
			} catch (Exception f)
			{

			}

			break;
		}

		// Failures, such as movies not yet created, are swallowed, so this layout pass places
		// nothing.
		try
		{
			int wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
			int hSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
			AnalyzeActivity.movie[0].measure(wSpec, hSpec);
			AnalyzeActivity.movie[1].measure(wSpec, hSpec);

			AnalyzeActivity.movie[0].layout(r1.left, r1.top, r1.right, r1.bottom);
			AnalyzeActivity.movie[1].layout(r2.left, r2.top, r2.right, r2.bottom);

			AnalyzeActivity.movie[0].viewFlash.setVisibility(View.GONE);
			AnalyzeActivity.movie[1].viewFlash.setVisibility(View.GONE);
		} catch (Exception e)
		{

		}
	}

}
