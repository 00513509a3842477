/*
 * Clips every draw to a circle centred in the view whose radius is half the smaller side, then
 * restores the canvas so later drawing is not clipped.
 */
package com.torberio.scoopnews.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image inside the largest circle centred in the view.
 */
public class ImageViewRounded extends ImageView {

    private final Path clipPath = new Path();

    public ImageViewRounded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        clipPath.reset();
        // For example, a 200x100 view gives a centre at (100, 50) and a radius of 50, so the
        // circle touches the top and bottom edges.
        clipPath.addCircle(centerX, centerY, Math.min(centerX, centerY), Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
