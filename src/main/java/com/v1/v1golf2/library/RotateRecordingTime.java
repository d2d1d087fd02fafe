/*
 * Frame layout that shifts and then rotates its children by minus a stored right-angle
 * orientation, using the text size of its recording_time label. setOrientation normalises
 * multiples of 90 to 0–270 and ignores other values.
 */
package com.v1.v1golf2.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class RotateRecordingTime extends FrameLayout {
    private int mOrientation;
    private float mTextSize;

    public RotateRecordingTime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
    	try {
	    	TextView v = (TextView) findViewById(R.id.recording_time);
	    	// If the label is missing the exception is ignored and mTextSize stays 0, so
	    	// dispatchDraw shifts by a full half of the height or width.
	    	mTextSize = v.getTextSize();
	    } catch (Exception e) {
	    	
	    }
    }

    public void setOrientation(int orientation) {
        if (orientation % 90 == 0) {
            mOrientation = orientation % 360;
            if (mOrientation < 0) {
                mOrientation += 360;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        final float w = getWidth();
        final float h = getHeight();
        
        // At 0° or 180° the content moves down by half the height less half the text size, e.g. h
        // = 100 and text 20 gives 40; at 90° or 270° it moves left, e.g. w = 200 gives −90.
        if (mOrientation == 0 || mOrientation == 180) {
        	canvas.translate(0.0f, h / 2.0f - mTextSize / 2.0f);
        } else {
        	canvas.translate(-w / 2.0f + mTextSize / 2.0f, 0.0f);
        }
        
        canvas.rotate(-mOrientation, w / 2.0f, h / 2.0f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
