/*
 * Draws circular progress as two arcs on one stroked Paint: a full ring, then a clockwise arc from
 * the top sized by the progress. Each setter stores its value and triggers a redraw.
 */
package com.selnorix.ui.messenger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// A ring of the unfinished colour with an arc of the finished colour for the progress (0-100).
public class CircleProgress extends View implements ProgressView {

    private int progress;
    private int finishedColor = Color.WHITE;
    private int unfinishedColor = Color.GRAY;
    /**
     * One paint serves both arcs, so onDraw sets its colour before each arc.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke converted to pixels, for example 9 px at density 3.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so pulling the oval in by half the stroke width
        // keeps the outer half from being clipped at the view bounds.
        float inset = paint.getStrokeWidth() / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(unfinishedColor);
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(finishedColor);
        // The arc starts at -90 degrees, which is 12 o'clock. The sweep is 360 * progress / 100f,
        // so progress 25 sweeps 90 degrees to 3 o'clock. The float divisor keeps fractions such as
        // 3.6 degrees for progress 1.
        canvas.drawArc(rect, -90, 360 * progress / 100f, false, paint);
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public int getUnfinishedColor() {
        return unfinishedColor;
    }

    @Override
    public void setUnfinishedColor(int unfinishedColor) {
        this.unfinishedColor = unfinishedColor;
        invalidate();
    }

    @Override
    public int getFinishedColor() {
        return finishedColor;
    }

    @Override
    public void setFinishedColor(int finishedColor) {
        this.finishedColor = finishedColor;
        invalidate();
    }
}
