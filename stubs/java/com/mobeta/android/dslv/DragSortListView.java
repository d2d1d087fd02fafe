// Stand-in for DragSortListView (com.mobeta.android.dslv), the list library whose rows are reordered by
// dragging a handle and removed with a button, which no registry serves. It has the members the lesson
// wrap-up list calls: a row picked up (startDrag) is drawn as a floating view that follows the finger,
// and where it is let go the drop listener hears from which position to which; a removal asked for
// (removeItem) goes to the remove listener. DragSortController turns touches into these calls.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

	/** Told where a dragged row was let go: from and to are adapter positions. */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** Told which row the user removed. */
	public interface RemoveListener {
		void remove(int which);
	}

	/** Makes the floating view of a dragged row, moves it along, and lets it go. */
	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDragFloatView(View floatView, Point location, Point touch);

		void onDestroyFloatView(View floatView);
	}

	private FloatViewManager floatViewManager;
	private DropListener dropListener;
	private RemoveListener removeListener;
	private boolean dragEnabled = true;

	private int dragFrom = INVALID_POSITION;
	private View hiddenRow;
	private View floatView;
	private final Point floatLocation = new Point();
	private int touchOffsetY;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFloatViewManager(FloatViewManager manager) {
		floatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	public boolean isDragEnabled() {
		return dragEnabled && dropListener != null;
	}

	public boolean isDragging() {
		return floatView != null;
	}

	/** Picks up the row at position, touched at (x, y) in this list's coordinates. */
	public boolean startDrag(int position, int x, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (!isDragEnabled() || isDragging() || floatViewManager == null || row == null) {
			return false;
		}
		floatView = floatViewManager.onCreateFloatView(position);
		if (floatView == null) {
			return false;
		}
		floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
		floatView.layout(0, 0, row.getWidth(), row.getHeight());
		dragFrom = position;
		touchOffsetY = y - row.getTop();
		floatLocation.set(row.getLeft(), row.getTop());
		hiddenRow = row;
		hiddenRow.setVisibility(INVISIBLE);
		invalidate();
		return true;
	}

	/** Moves the floating row with the finger. */
	public void dragTo(int x, int y) {
		if (!isDragging()) {
			return;
		}
		int top = Math.max(0, Math.min(y - touchOffsetY, getHeight() - floatView.getHeight()));
		floatLocation.set(floatLocation.x, top);
		floatViewManager.onDragFloatView(floatView, floatLocation, new Point(x, y));
		invalidate();
	}

	/** Lets the row go: it lands at the row under the middle of the floating view. */
	public void stopDrag() {
		if (!isDragging()) {
			return;
		}
		int middle = floatLocation.y + floatView.getHeight() / 2;
		int to = pointToPosition(getWidth() / 2, middle);
		if (to == INVALID_POSITION) {
			to = middle < 0 || getChildCount() == 0 || middle < getChildAt(0).getTop() ? getFirstVisiblePosition()
					: getCount() - 1;
		}
		int from = dragFrom;
		hiddenRow.setVisibility(VISIBLE);
		floatViewManager.onDestroyFloatView(floatView);
		floatView = null;
		hiddenRow = null;
		dragFrom = INVALID_POSITION;
		invalidate();
		dropListener.drop(from, to);
	}

	/** Removes the row at position, as its remove button asks. */
	public void removeItem(int which) {
		if (removeListener != null) {
			removeListener.remove(which);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A row being dragged keeps the list from scrolling under it.
		return isDragging() || super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatView != null) {
			canvas.save();
			canvas.translate(floatLocation.x, floatLocation.y);
			floatView.draw(canvas);
			canvas.restore();
		}
	}
}
