/*
 * Draws a progress ring. A light grey full circle forms the track, a blue arc starting at twelve
 * o'clock covers progress/max of the turn, and the whole percentage sits in the centre in white.
 * The setters are synchronized with onDraw and call postInvalidate, so a worker thread may call
 * them.
 */
package com.mireren.czm.FatherView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress ring: the share progress/max of the circle is drawn in the accent colour, with
 * the percentage in its middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        // Clamps to 0..max: with max 100, a value of 130 is stored as 100 and -5 as 0. A later
        // setMax does not re-clamp the value already stored.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side, and the radius leaves that much margin. For
        // example, 200x100 px gives a ring of 10 and a radius of 50-10=40.
        float ring = Math.min(getWidth(), getHeight()) / 10f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - ring;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(0xFF1E88E5);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // A max of 0 or less draws no arc and shows 0%, which avoids dividing by zero.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // Integer division rounds down, so 2 of 3 shows 66%.
        int percent = max > 0 ? progress * 100 / max : 0;
        canvas.drawText(percent + "%", cx, cy + radius / 6, paint);
    }
}
