/*
 * Frame layout that draws its children rotated about its centre by minus the stored angle.
 * setOrientation takes only multiples of 90 and normalises them to 0–270 (−90 becomes 270, 450
 * becomes 90), ignores other values, and does not redraw by itself.
 */
package com.v1.v1golf2.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RotateNote extends FrameLayout {
    private int mOrientation;

    public RotateNote(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // save and restore keep the rotation from affecting anything drawn after the children.
        canvas.save();
        final float w = getWidth();
        final float h = getHeight();
        canvas.rotate(-mOrientation, w / 2.0f, h / 2.0f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
