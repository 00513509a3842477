// Stand-in for com.twotoasters.jazzylistview.JazzyListView: a ListView whose rows the library
// animates as they scroll in. The stand-in keeps the scroll directions it is given and shows the
// rows without the animation.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class JazzyListView extends ListView {

	private boolean scrollingUp;
	private boolean scrollingDown;

	public JazzyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Whether rows coming in while the list scrolls up are animated.
	 */
	public void setScrollingUp(boolean scrollingUp) {
		this.scrollingUp = scrollingUp;
	}

	/**
	 * Whether rows coming in while the list scrolls down are animated.
	 */
	public void setScrollingDown(boolean scrollingDown) {
		this.scrollingDown = scrollingDown;
	}
}
