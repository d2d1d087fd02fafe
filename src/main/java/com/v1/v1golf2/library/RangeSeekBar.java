// Completed by the issue 'Capture, trim and analyse'.
package com.v1.v1golf2.library;

import android.content.Context;
import android.view.View;

/** A bar with two thumbs selecting a range between min and max, plus a playback position. */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void rangeSeekBarValuesChanged(T minValue, T maxValue);

		void rangeSeekBarValuesChanged_Dragging(T minValue, T maxValue);
	}

	private T mSelectedMin;
	private T mSelectedMax;
	private T mPlaybackMin;
	private OnRangeSeekBarChangeListener<T> mListener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		mSelectedMin = absoluteMinValue;
		mSelectedMax = absoluteMaxValue;
		mPlaybackMin = absoluteMinValue;
	}

	public T getSelectedMinValue() {
		return mSelectedMin;
	}

	public T getSelectedMaxValue() {
		return mSelectedMax;
	}

	public T getSelectedMinValue_Playback() {
		return mPlaybackMin;
	}

	public void setSelectedMinValue_Playback(T value) {
		mPlaybackMin = value;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		mListener = listener;
	}
}
