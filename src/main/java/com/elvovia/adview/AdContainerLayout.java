/*
 * Frames an ad view at a size driven by the ad's aspect ratio. onMeasure fixes the frame from the
 * fixed width, or derives whichever dimension is unspecified from the other one. It then lays the
 * inner ad view out centered, at the largest size that keeps the ad's proportions. Until the view
 * is attached, the logical size comes from the fixed width and the scaled height; after that it is
 * the real size.
 */
package com.elvovia.adview;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.elvovia.adview.core.model.layout.ViewSize;

class AdContainerLayout extends FrameLayout {
    protected final AdViewImpl adViewImpl;
    /**
     * A positive value forces that exact width; zero or less lets the parent's measure spec
     * decide.
     */
    private final int fixedWidth;
    private boolean attached = false;

    AdContainerLayout(final Context context, final AdViewImpl adViewImpl, final int width) {
        super(context);
        try {
            this.adViewImpl = adViewImpl;
            fixedWidth = width;
            addView(this.adViewImpl.adView);
        } catch (Throwable th) {
            ErrorReporter.reportError(th);
            throw th;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;
        try {
            // Example: fixedWidth 640 with a loaded 320x180 ad gives an exact 640x360 frame;
            // before the ad is loaded the height is 0.
            if (fixedWidth > 0) {
                width = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
                height = MeasureSpec.makeMeasureSpec(adViewImpl.getScaledHeight(fixedWidth), MeasureSpec.EXACTLY);
            } else {
                // With no width limit, the width follows the given height: height 180 with a
                // 320x180 ad gives width 320, or 0 until the ad is loaded.
                if (MeasureSpec.getMode(width) == MeasureSpec.UNSPECIFIED) {
                    int measuredHeight = MeasureSpec.getSize(height);
                    ViewSize size = adViewImpl.adView.size;
                    width = MeasureSpec.makeMeasureSpec(
                            adViewImpl.adController.getState() == AdState.LOADED && size != null
                                    ? measuredHeight * size.width / size.height : 0,
                            MeasureSpec.EXACTLY);
                } else if (MeasureSpec.getMode(height) == MeasureSpec.UNSPECIFIED) {
                    height = MeasureSpec.makeMeasureSpec(adViewImpl.getScaledHeight(MeasureSpec.getSize(width)), MeasureSpec.EXACTLY);
                }
            }
            // fit the ad view inside the measured area, keeping its aspect ratio
            int measuredWidth = MeasureSpec.getSize(width);
            int measuredHeight = MeasureSpec.getSize(height);
            ViewSize size = adViewImpl.adView.size;
            if (size != null) {
                // Comparing cross products avoids a division: a 400x180 frame with a 320x180 ad
                // gives 57600 < 72000, so the ad is 320x180 and centered; otherwise it spans the
                // full width.
                if (size.width * measuredHeight < size.height * measuredWidth) {
                    adViewImpl.adView.setLayoutParams(new LayoutParams(size.width * measuredHeight / size.height, measuredHeight, Gravity.CENTER));
                } else {
                    adViewImpl.adView.setLayoutParams(new LayoutParams(measuredWidth, size.height * measuredWidth / size.width, Gravity.CENTER));
                }
            }
        } catch (Throwable th) {
            ErrorReporter.reportError(th);
        }
        // Runs outside the try, so the measured dimension is always set, even after a reported
        // error.
        super.onMeasure(width, height);
    }

    public int getLogicalHeight() {
        try {
            // Nothing here resets attached, so after the first attach the real height is used.
            return attached ? getHeight() : adViewImpl.getScaledHeight(fixedWidth);
        } catch (Throwable th) {
            ErrorReporter.reportError(th);
            throw th;
        }
    }

    public int getLogicalWidth() {
        try {
            return attached ? getWidth() : fixedWidth;
        } catch (Throwable th) {
            ErrorReporter.reportError(th);
            throw th;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            attached = true;
        } catch (Throwable th) {
            ErrorReporter.reportError(th);
        }
    }
}
