// Stand-in for com.mobeta.android.dslv.DragSortController: the touch listener of a
// DragSortListView. A touch going down on a row's drag handle and up over another row drops the
// first row there; a tap on a row's remove view removes that row. Positions given to the
// listeners are counted without the header views.
package com.mobeta.android.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Only the ON_DOWN and CLICK_REMOVE modes exist in this stub; the library also defines ON_DRAG,
 * ON_LONG_PRESS and FLING_REMOVE.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	/** Drag init mode: the drag starts as the touch goes down on the drag handle. */
	public static final int ON_DOWN = 0;

	/** Remove mode: a tap on the view with the click-remove id removes its row. */
	public static final int CLICK_REMOVE = 0;

	private final DragSortListView listView;
	private int dragHandleId;
	private int clickRemoveId;
	private boolean removeEnabled;
	private boolean sortEnabled = true;
	private int dragInitMode = ON_DOWN;
	private int removeMode = CLICK_REMOVE;

	private int dragFrom = -1;
	private int removeAt = -1;

	public DragSortController(DragSortListView listView) {
		this.listView = listView;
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

	/**
	 * Only ON_DOWN starts drags in the stand-in.
	 */
	public void setDragInitMode(int mode) {
		dragInitMode = mode;
	}

	/**
	 * Only CLICK_REMOVE removes rows in the stand-in.
	 */
	public void setRemoveMode(int mode) {
		removeMode = mode;
	}

	/**
	 * Takes a gesture that goes down on a drag handle or a remove view, and only those.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		boolean taken = dragFrom >= 0 || removeAt >= 0;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragFrom = -1;
			removeAt = -1;
			int position = rowAt(x, y);
			if (position < 0) {
				return false;
			}
			View row = listView.getChildAt(position + listView.getHeaderViewsCount()
					- listView.getFirstVisiblePosition());
			if (sortEnabled && dragInitMode == ON_DOWN && listView.isDragEnabled() && isOver(row, dragHandleId, x, y)) {
				dragFrom = position;
			} else if (removeEnabled && removeMode == CLICK_REMOVE && isOver(row, clickRemoveId, x, y)) {
				removeAt = position;
			}
			return dragFrom >= 0 || removeAt >= 0;
		case MotionEvent.ACTION_UP:
			if (dragFrom >= 0) {
				// The row goes to the row under the lifted finger, whereas the library drops it
				// where its floating row sits once the other rows have shifted around it.
				listView.drop(dragFrom, dropPosition(x, y));
			} else if (removeAt >= 0 && rowAt(x, y) == removeAt) {
				// The remove listener is called at once, without the remove animation the library
				// can play first.
				listView.remove(removeAt);
			}
			dragFrom = -1;
			removeAt = -1;
			return taken;
		case MotionEvent.ACTION_CANCEL:
			dragFrom = -1;
			removeAt = -1;
			return taken;
		default:
			return taken;
		}
	}

	/**
	 * The position, without the headers, of the row under the point; -1 over a header, a footer
	 * or no row.
	 */
	private int rowAt(int x, int y) {
		int position = listView.pointToPosition(x, y);
		int headers = listView.getHeaderViewsCount();
		if (position == AdapterView.INVALID_POSITION || position < headers
				|| position >= listView.getCount() - listView.getFooterViewsCount()) {
			return -1;
		}
		return position - headers;
	}

	/**
	 * The position, without the headers, where a row dropped at the point goes: the row there, the
	 * first row when dropped above the rows or on a header, the last one when dropped below them
	 * or on a footer.
	 */
	private int dropPosition(int x, int y) {
		int headers = listView.getHeaderViewsCount();
		int last = listView.getCount() - listView.getFooterViewsCount() - 1;
		int position = listView.pointToPosition(x, y);
		if (position == AdapterView.INVALID_POSITION) {
			position = y < listView.getChildAt(0).getTop() ? headers : last;
		}
		return Math.min(Math.max(position, headers), last) - headers;
	}

	/**
	 * Whether the point, in the list's coordinates, is over the shown view with the given id in
	 * the row.
	 */
	private boolean isOver(View row, int id, int x, int y) {
		View target = row.findViewById(id);
		if (target == null || !target.isShown()) {
			return false;
		}
		int left = 0;
		int top = 0;
		for (View view = target; view != listView; view = (View) view.getParent()) {
			left += view.getLeft();
			top += view.getTop();
		}
		return x >= left && x < left + target.getWidth() && y >= top && y < top + target.getHeight();
	}
}
