/*
 * Draws a circular progress ring in CountdownStyle colors: a background disc, then, starting from
 * the top, one arc for the progress share clockwise and one for the remaining share
 * counterclockwise. The bounds are inset 5 pixels, the stroke width, and are rebuilt on each size
 * change.
 */
package com.elvovia.adview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.elvovia.adview.core.model.layout.CountdownStyle;

final class CircleProgressView extends View {
    private int progressValue;
    private int progressMax;
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final Paint backgroundPaint;
    private RectF bounds;

    CircleProgressView(final Context context, final CountdownStyle style) {
        super(context);
        // Starting at 1 of 1 draws a full progress ring; progressMax must stay non-zero for the
        // division in onDraw.
        this.progressValue = 1;
        this.progressMax = 1;
        fillPaint = new Paint();
        fillPaint.setColor(ViewUtils.parseColor(style.progressColor));
        fillPaint.setStyle(Paint.Style.STROKE);
        strokePaint = new Paint();
        strokePaint.setColor(ViewUtils.parseColor(style.strokeColor));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5.0F);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(ViewUtils.parseColor(style.backgroundColor));
        // Before layout, getWidth and getHeight return 0, so onSizeChanged replaces this rectangle
        // with the real bounds.
        bounds = new RectF(5.0F, 5.0F, getWidth() - 5.0F, getHeight() - 5.0F);
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(bounds, backgroundPaint);
        // Example: 1 of 4 gives 1*360/4 = 90, so the stroke arc sweeps 90 degrees clockwise and
        // this arc sweeps 270 degrees counterclockwise, both from the top.
        canvas.drawArc(bounds, 270.0F, -(360 - this.progressValue * 360 / this.progressMax), false, fillPaint);
        canvas.drawArc(bounds, -90.0F, this.progressValue * 360 / this.progressMax, false, strokePaint);
    }

    @Override
    protected final void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        try {
            bounds = new RectF(5.0F, 5.0F, width - 5.0F, height - 5.0F);
            invalidate();
        } catch (Throwable th) {
            ErrorReporter.reportError(th);
        }
    }
}
