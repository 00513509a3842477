package com.torberio.scoopnews.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberio.scoopnews.R;

/**
 * Shows one drawable; its resource id is fixed at construction, kept in the arguments and applied
 * on every onCreateView.
 */
public class WelcomeScreenFragment extends GeneralFragment {
	private static final String KEY_DRAWABLE = "drawableImgViewId";
	private int drawableImgViewId;

	/**
	 * The system restores the fragment through this constructor; the id comes back from the
	 * arguments.
	 */
	public WelcomeScreenFragment() {
		super("WelcomeScreenFragment");
	}

	public WelcomeScreenFragment(int drawableImgViewId) {
		super("WelcomeScreenFragment");
		this.drawableImgViewId = drawableImgViewId;
		Bundle args = new Bundle();
		args.putInt(KEY_DRAWABLE, drawableImgViewId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		drawableImgViewId = getArguments().getInt(KEY_DRAWABLE);
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View parentView = inflater.inflate(
				R.layout.sn_welcomescreen_fragment, container, false);
		ImageView welcomescreenImgView = (ImageView) parentView
				.findViewById(R.id.welcomescreen_imageview);
		welcomescreenImgView.setImageResource(drawableImgViewId);
		return parentView;
	}
}
