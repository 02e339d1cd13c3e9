/*
 * Rebuilds the clip circle on each onDraw from the current size, so the picture stays round after
 * the view is resized.
 */
package com.selnorix.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

// An ImageView whose picture is cut to a circle.
public class RoundImage extends AppCompatImageView {

    private final Path clipPath = new Path();

    public RoundImage(Context context) {
        super(context);
    }

    public RoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a reset, each draw would add one more circle to the same Path.
        clipPath.reset();
        // The radius is half the shorter side. A 200x100 view gives centre (100, 50) and radius
        // 50, cutting off both sides.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
