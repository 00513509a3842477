// Stand-in for com.mobeta.android.dslv.DragSortListView: a ListView whose rows are reordered by a
// drag and removed by a tap, the gestures being read by its touch listener (a DragSortController).
// The stand-in draws no floating row while dragging: the drop tells the DropListener where the
// row goes, and the app moves it.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragSortListView extends ListView {

	/**
	 * Draws the row being dragged; the stand-in draws none.
	 */
	public interface FloatViewManager {
	}

	/**
	 * Receives a dragged row's position and the position it was dropped at, both counted without
	 * the header views.
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * Receives the position, counted without the header views, of a row to remove.
	 */
	public interface RemoveListener {
		void remove(int which);
	}

	private FloatViewManager floatViewManager;
	private OnTouchListener touchListener;
	private boolean dragEnabled = true;
	private DropListener dropListener;
	private RemoveListener removeListener;

	public DragSortListView(Context context, AttributeSet attrs) {
		// The dslv attributes in attrs are not read and no default controller is made, whereas the
		// library builds a DragSortController from them unless use_default_controller is false.
		super(context, attrs);
	}

	public void setFloatViewManager(FloatViewManager manager) {
		floatViewManager = manager;
	}

	/**
	 * The listener sees each touch before the rows do, so a gesture it takes on its first touch
	 * (returning true) reaches neither a clickable row view nor the list's scrolling and item
	 * clicks.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		touchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchListener != null && touchListener.onTouch(this, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	void drop(int from, int to) {
		// With no drop listener set this throws, while the library skips the call.
		dropListener.drop(from, to);
	}

	void remove(int which) {
		removeListener.remove(which);
	}
}
