// Stand-in for DragSortController of DragSortListView (com.mobeta.android.dslv; see DragSortListView):
// the touch listener that starts a drag on a row's drag handle (at once, or once the finger moves,
// by the drag start mode), moves and drops it, and removes a row whose remove button is tapped (click
// remove mode). As the float view manager it floats a picture of the dragged row.
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	public static final int ON_DOWN = 0;
	public static final int ON_DRAG = 1;
	public static final int CLICK_REMOVE = 0;
	public static final int FLING_REMOVE = 1;

	private final DragSortListView list;
	private int dragHandleId;
	private int clickRemoveId;
	private boolean removeEnabled;
	private boolean sortEnabled = true;
	private int dragInitMode = ON_DOWN;
	/**
	 * With FLING_REMOVE, the default here, this stub removes no row at all, unlike
	 * DragSortListView's controller, which removes a row flung sideways.
	 */
	private int removeMode = FLING_REMOVE;

	private int handlePosition = AdapterView.INVALID_POSITION;
	private int removePosition = AdapterView.INVALID_POSITION;
	private int downX, downY;

	public DragSortController(DragSortListView dslv) {
		list = dslv;
	}

	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	public void setClickRemoveId(int id) {
		clickRemoveId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		removeEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		dragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		removeMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			int position = list.pointToPosition(x, y);
			handlePosition = AdapterView.INVALID_POSITION;
			removePosition = AdapterView.INVALID_POSITION;
			if (position == AdapterView.INVALID_POSITION) {
				return false;
			}
			if (removeEnabled && removeMode == CLICK_REMOVE && hits(position, clickRemoveId, x, y)) {
				removePosition = position;
				return true;
			}
			if (sortEnabled && hits(position, dragHandleId, x, y)) {
				handlePosition = position;
				if (dragInitMode == ON_DOWN) {
					return list.startDrag(position, x, y);
				}
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!list.isDragging() && handlePosition != AdapterView.INVALID_POSITION && dragInitMode == ON_DRAG
					&& Math.abs(y - downY) + Math.abs(x - downX) > ViewConfiguration.get(list.getContext()).getScaledTouchSlop()) {
				list.startDrag(handlePosition, downX, downY);
			}
			if (list.isDragging()) {
				list.dragTo(x, y);
				return true;
			}
			return removePosition != AdapterView.INVALID_POSITION;
		case MotionEvent.ACTION_UP:
			if (list.isDragging()) {
				list.dragTo(x, y);
				list.stopDrag();
				return true;
			}
			if (removePosition != AdapterView.INVALID_POSITION) {
				int which = removePosition;
				removePosition = AdapterView.INVALID_POSITION;
				if (hits(which, clickRemoveId, x, y)) {
					list.removeItem(which);
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (list.isDragging()) {
				list.stopDrag();
			}
			removePosition = AdapterView.INVALID_POSITION;
			return false;
		default:
			return false;
		}
	}

	/** Whether (x, y), in the list's coordinates, falls on the shown view with that id in the row. */
	private boolean hits(int position, int id, int x, int y) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		View target = row == null || id == 0 ? null : row.findViewById(id);
		if (target == null || !target.isShown()) {
			return false;
		}
		int left = 0;
		int top = 0;
		for (View view = target; view != list; view = (View) view.getParent()) {
			left += view.getLeft();
			top += view.getTop();
		}
		return x >= left && x < left + target.getWidth() && y >= top && y < top + target.getHeight();
	}

	@Override
	public View onCreateFloatView(int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		Bitmap picture = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(picture));
		ImageView floatView = new ImageView(list.getContext());
		floatView.setImageBitmap(picture);
		return floatView;
	}

	@Override
	public void onDragFloatView(View floatView, Point location, Point touch) {
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		((BitmapDrawable) ((ImageView) floatView).getDrawable()).getBitmap().recycle();
	}
}
