/*
 * Loading overlay built on AnimatedLayout from the element_loading layout, made of a frame
 * animation and a text line. Both constructors run initialize, which dims the view and starts the
 * animation at once, so a new view is already animating. show and showViewWithParam start or stop
 * the animation before handing visibility and fading to showView.
 */
package com.torberio.scoopnews.wiget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.scoopnews.R;
import com.torberio.scoopnews.baselayout.AnimatedLayout;

public class CustomLoadingView extends AnimatedLayout {
	private static int LAYOUT = R.layout.element_loading;
	private static int LAYOUT_ID = R.id.loading_layout;
	private TextView mLoadingText;
	private String mDefaultText;
	private ImageView scoopLoading;
	private AnimationDrawable scoopLoadingAnimation;

	public CustomLoadingView(Context context) {
		super(context, LAYOUT, LAYOUT_ID);
		initialize(context);
	}

	public CustomLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs, LAYOUT, LAYOUT_ID);
		initialize(context);
	}

	private void initialize(Context context) {
		// Make the view partially transparent (170 of 255).
		super.setAlpha(170 / 255f);
		scoopLoading = (ImageView) findViewById(R.id.scoopnews_loading);
		scoopLoading.setBackgroundResource(R.drawable.custom_loading);
		scoopLoadingAnimation = (AnimationDrawable) scoopLoading
				.getBackground();
		// The background is read back only after setBackgroundResource, and the cast succeeds only
		// when custom_loading is an animation drawable.
		scoopLoadingAnimation.start();
		mLoadingText = (TextView) findViewById(R.id.loading_text);
	}

	public void setLoadingText(String loadingText) {
		mLoadingText.setText(loadingText);
		// mDefaultText keeps the last text given here; show changes the label without updating it.
		mDefaultText = loadingText;
	}

	public void show(String loadingText) {
		mLoadingText.setText(loadingText);
		scoopLoadingAnimation.start();
		showView(true, true);
	}

	/**
	 * Stopping the animation when hiding and restarting it when showing keeps a hidden overlay
	 * from animating.
	 */
	public void showViewWithParam(boolean show, boolean fadeAnimation) {
		if (show) {
			scoopLoadingAnimation.start();
		} else {
			scoopLoadingAnimation.stop();
		}
		showView(show, fadeAnimation);
	}

}
