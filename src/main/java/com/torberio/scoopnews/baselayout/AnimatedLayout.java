/*
 * Inflates a layout resource into this FrameLayout and keeps one of its views, found by id, which
 * showView then shows or hides, with or without a fade.
 */
package com.torberio.scoopnews.baselayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * Layout that inflates its content from a layout resource and shows or hides one view of it (the
 * view with id layoutId), optionally with a fade. The view starts hidden.
 */
public class AnimatedLayout extends FrameLayout {

    private View mAnimatedView;

    public AnimatedLayout(Context context, int layoutRes, int layoutId) {
        super(context);
        initialize(context, layoutRes, layoutId);
    }

    public AnimatedLayout(Context context, AttributeSet attrs, int layoutRes, int layoutId) {
        super(context, attrs);
        initialize(context, layoutRes, layoutId);
    }

    private void initialize(Context context, int layoutRes, int layoutId) {
        // With attachToRoot true the inflated views become children of this frame, which is why
        // findViewById on this finds the target view.
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        // layoutId must name a view inside layoutRes; otherwise findViewById returns null and the
        // next line throws.
        mAnimatedView = findViewById(layoutId);
        mAnimatedView.setVisibility(View.GONE);
    }

    /**
     * The visibility changes at once; with fadeAnimation the change is drawn as a fade in or out.
     */
    public void showView(boolean show, boolean fadeAnimation) {
        // The animation is started before the visibility changes, and both calls always run, so
        // skipping the fade only skips the drawing effect.
        if (fadeAnimation) {
            mAnimatedView.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    show ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        mAnimatedView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
