/*
 * Draws a green ring whose arc grows clockwise from the top as setProgress is called. Each call
 * clamps the value and invalidates the view, and onDraw recomputes the stroke and bounds from the
 * current size, so the ring follows resizing.
 */
package com.solvevik.zalroza.ritto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0 to 100) of the long press on the unlock button.
 */
public class RoundProgressBar extends View {
    public int progress;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x2E, 0x9E, 0x5B));
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 draws a full ring and -5 draws none.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a sixteenth of the shorter side; a 160 px square gives a 10 px stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 16f;
        paint.setStrokeWidth(stroke);
        // Insetting the oval by the stroke width keeps the thick line inside the view's edges.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Starts at -90 degrees, which is twelve o'clock; progress 25 sweeps 25 * 360 / 100 = 90
        // degrees.
        canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
    }
}
