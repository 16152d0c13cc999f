/*
 * Overlays a centered single-line count on a full-size CircleProgressView and shrinks the text for
 * larger maximum counts. The text size is a fixed fraction of the view height and is applied again
 * on each size change.
 */
package com.elvovia.adview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvovia.adview.core.model.layout.CountdownStyle;

final class CountdownLayout extends FrameLayout {

    private final CircleProgressView progressView;
    private final TextView countdownText;
    /**
     * Fraction of the view height used as the text size, fixed by maxCount.
     */
    private final float textScale;

    CountdownLayout(final Context context, final CountdownStyle style, final int maxCount) {
        super(context);
        progressView = new CircleProgressView(context, style);
        addView(progressView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        countdownText = new TextView(context);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The height is 0 before layout, so the usable size comes from onSizeChanged.
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHeight() * 0.8F);
        countdownText.setTextColor(ViewUtils.parseColor(style.textColor));
        countdownText.setSingleLine();
        addView(countdownText, params);
        // Example: maxCount 15000 gives 0.65, so a view 100 pixels high gets 65-pixel text; below
        // 10000 the fraction is 0.8.
        if (maxCount >= 100000) {
            textScale = 0.5F;
        } else if (maxCount >= 10000) {
            textScale = 0.65F;
        } else {
            textScale = 0.8F;
        }
    }

    @Override
    protected final void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        try {
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHeight() * textScale);
        } catch (Throwable th) {
            ErrorReporter.reportError(th);
        }
    }
}
