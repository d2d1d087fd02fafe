/*
 * The selection and the playback marker are held as fractions of the bar and are turned into the
 * caller's number type only when read. toNormal maps a value or a pixel x to 0..1, while toValue
 * and toX map back. A touch picks a thumb on down, drags it on move without letting it pass the
 * other, and reports the final range on up. The track is inset by one thumb radius at each end, so
 * the thumbs are drawn in full.
 */
package com.v1.v1golf2.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs selecting a range between min and max, plus a playback marker. The
 * listener hears every move while a thumb is dragged, and the final range when it is let go.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void rangeSeekBarValuesChanged(T minValue, T maxValue);

		void rangeSeekBarValuesChanged_Dragging(T minValue, T maxValue);
	}

	/**
	 * Kept only for its runtime type, which decides the number class toValue returns.
	 */
	private final T absoluteMin;
	private final double min;
	private final double max;
	/** Positions normalised to 0..1 of the bar. */
	private double selectedMin = 0d;
	private double selectedMax = 1d;
	private double playback = 0d;
	private OnRangeSeekBarChangeListener<T> mListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbHalf;
	private final float barHeight;
	private int pressed = 0; // 0 none, 1 the start thumb, 2 the end thumb

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		absoluteMin = absoluteMinValue;
		min = absoluteMinValue.doubleValue();
		max = absoluteMaxValue.doubleValue();
		float density = context.getResources().getDisplayMetrics().density;
		// Thumb radius 14 dp and view height 56 dp, as pixels for this screen.
		thumbHalf = 14 * density;
		barHeight = 56 * density;
		setFocusable(true);
	}

	public T getSelectedMinValue() {
		return toValue(selectedMin);
	}

	public T getSelectedMaxValue() {
		return toValue(selectedMax);
	}

	public T getSelectedMinValue_Playback() {
		return toValue(playback);
	}

	public void setSelectedMinValue_Playback(T value) {
		// Clamped into the bar like the thumbs, but not limited to the selected range.
		playback = toNormal(value);
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}

	private double toNormal(T value) {
		if (max == min) {
			return 0d;
		}
		// When min equals max, every value maps to 0. Out-of-range values are clamped: with min 0
		// and max 200, value 50 gives 0.25 and value 300 gives 1.
		return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / (max - min)));
	}

	/** A normalised position as a value of the bar's own number type. */
	@SuppressWarnings("unchecked")
	private T toValue(double normal) {
		// Integer types are rounded, not truncated: with min 0 and max 10, position 0.26 gives
		// 2.6, returned as Integer 3.
		double v = min + normal * (max - min);
		if (absoluteMin instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		} else if (absoluteMin instanceof Long) {
			return (T) Long.valueOf(Math.round(v));
		} else if (absoluteMin instanceof Float) {
			return (T) Float.valueOf((float) v);
		} else if (absoluteMin instanceof Short) {
			return (T) Short.valueOf((short) Math.round(v));
		} else if (absoluteMin instanceof Byte) {
			return (T) Byte.valueOf((byte) Math.round(v));
		}
		return (T) Double.valueOf(v);
	}

	private float toX(double normal) {
		// Position 0 sits one radius from the left edge and 1 one radius from the right; e.g.
		// width 228 px and radius 14 give x from 14 to 214.
		return (float) (thumbHalf + normal * (getWidth() - 2 * thumbHalf));
	}

	private double toNormal(float x) {
		double width = getWidth() - 2 * thumbHalf;
		// The inverse of toX, clamped; a view too narrow for two thumbs maps every x to 0.
		return (width <= 0) ? 0d : Math.max(0d, Math.min(1d, (x - thumbHalf) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 200 px is used when the parent sets no width limit.
		int width = (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) ? MeasureSpec.getSize(widthMeasureSpec) : 200;
		int height = (int) barHeight;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			// The height is the 56 dp bar height, shrunk only when the parent offers less.
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float mid = getHeight() / 2f;
		float line = thumbHalf / 4;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		canvas.drawRect(new RectF(thumbHalf, mid - line, getWidth() - thumbHalf, mid + line), paint);
		paint.setColor(Color.rgb(0xFF, 0xB0, 0x00));
		// The range is painted over the grey track, then the playback marker, then the thumbs on
		// top.
		canvas.drawRect(new RectF(toX(selectedMin), mid - line, toX(selectedMax), mid + line), paint);
		paint.setColor(Color.WHITE);
		float at = toX(playback);
		canvas.drawRect(new RectF(at - line / 2, mid - thumbHalf, at + line / 2, mid + thumbHalf), paint);
		for (double thumb : new double[] {selectedMin, selectedMax}) {
			// When both thumbs have the same value, each matches either test, so both light up
			// while one is pressed.
			paint.setColor((thumb == selectedMin && pressed == 1) || (thumb == selectedMax && pressed == 2) ? Color.YELLOW : Color.LTGRAY);
			canvas.drawCircle(toX(thumb), mid, thumbHalf, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb within reach is taken; on a tie the start thumb, unless both sit
			// at the start.
			float x = event.getX();
			float toMin = Math.abs(x - toX(selectedMin));
			float toMax = Math.abs(x - toX(selectedMax));
			// A touch more than two radii from both thumbs is not taken, so the gesture stays with
			// the parent.
			if (Math.min(toMin, toMax) > 2 * thumbHalf) {
				return false;
			}
			// E.g. with both thumbs at 0, a touch on them takes the end thumb, the only one that
			// can move right.
			pressed = (toMin < toMax || (toMin == toMax && selectedMin > 0d)) ? 1 : 2;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pressed == 0) {
				return false;
			}
			move(event.getX());
			if (mListener != null) {
				mListener.rangeSeekBarValuesChanged_Dragging(getSelectedMinValue(), getSelectedMaxValue());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (pressed == 0) {
				return false;
			}
			// The up position is applied before reporting, so the final range includes the last
			// movement.
			move(event.getX());
			pressed = 0;
			invalidate();
			if (mListener != null) {
				mListener.rangeSeekBarValuesChanged(getSelectedMinValue(), getSelectedMaxValue());
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag leaves the thumb where it last moved and reports nothing.
			pressed = 0;
			invalidate();
			return true;
		}
		return false;
	}

	private void move(float x) {
		double normal = toNormal(x);
		if (pressed == 1) {
			// Each thumb is clamped by the other, so selectedMin never exceeds selectedMax.
			selectedMin = Math.min(normal, selectedMax);
		} else if (pressed == 2) {
			selectedMax = Math.max(normal, selectedMin);
		}
		invalidate();
	}
}
