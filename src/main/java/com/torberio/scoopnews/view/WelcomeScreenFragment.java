package com.torberio.scoopnews.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberio.scoopnews.R;

/**
 * Shows one drawable; its resource id is fixed at construction and applied on every onCreateView.
 */
public class WelcomeScreenFragment extends GeneralFragment {
	private int drawableImgViewId;

	public WelcomeScreenFragment(int drawableImgViewId) {
		super("WelcomeScreenFragment");
		this.drawableImgViewId = drawableImgViewId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View parentView = inflater.inflate(
				R.layout.sn_welcomescreen_fragment, container, false);
		ImageView welcomescreenImgView = (ImageView) parentView
				.findViewById(R.id.welcomescreen_imageview);
		welcomescreenImgView.setImageResource(drawableImgViewId);
		return parentView;
	}
}
