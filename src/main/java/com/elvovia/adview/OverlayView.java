/*
 * Abstract movie container that stretches and shifts every child of contentLayout so a chosen
 * viewport of the content fills the view. Subclasses report playback state (position, playing,
 * viewed through, enabled), which AdLayout uses to decide what is shown and tappable. onMeasure
 * recomputes the shared params only when the spec changes or dirty is set, and a window focus
 * listener is registered only while the view is attached on API 18 and later.
 */
package com.elvovia.adview;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.elvovia.adview.model.resource.ContentSize;
import com.elvovia.adview.model.resource.layout.Viewport;

abstract class OverlayView extends FrameLayout {
    private static final String logTag = OverlayView.class.toString();


    // レイアウト
    private Viewport viewport;
    private ContentSize contentSize;
    private FrameLayout contentLayout;
    private LayoutParams layoutParams;

    // 再レイアウトが必要かどうかと、前回のMeasureSpec
    private boolean dirty;
    private int lastWidthSpec;
    private int lastHeightSpec;

    private ViewTreeObserver.OnWindowFocusChangeListener focusListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            if ((lastWidthSpec != widthMeasureSpec) ||
                    (lastHeightSpec != heightMeasureSpec) ||
                    dirty) {
                lastWidthSpec = widthMeasureSpec;
                lastHeightSpec = heightMeasureSpec;
                dirty = false;

                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                int height = View.MeasureSpec.getSize(heightMeasureSpec);

                // With no viewport, children fill the view with no offset.
                if (viewport == null){
                    layoutParams.width = width;
                    layoutParams.height = height;
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = 0;
                }else{
                    // ビューポートが表示領域に収まるようにコンテンツを拡大し、位置をずらす。
                    layoutParams.width = (contentSize.width * width) / viewport.width;
                    layoutParams.height = (contentSize.height * height) / viewport.height;
                    layoutParams.topMargin = -(viewport.y * layoutParams.height) / contentSize.height;
                    layoutParams.leftMargin = -(viewport.x * layoutParams.width) / contentSize.width;
                }
                for (int i = 0; i < contentLayout.getChildCount(); i++) {
                    // Every child gets the same LayoutParams object, so a change to it reaches all
                    // of them.
                    contentLayout.getChildAt(i).setLayoutParams(layoutParams);
                }
            }
        } catch (Throwable e){
            ErrorReporter.reportError(e);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    abstract boolean isViewedThrough();

    abstract void release();

    abstract void setMuted(boolean isMuted);

    abstract boolean isPlaying();

    abstract int getCurrentPosition();

    abstract boolean isMovieEnabled();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // OnWindowFocusChangeListenerはAPI 18以降で利用できる。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Removed again on detach, so the observer does not hold the listener after the view
            // leaves the window.
            getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
    }

    protected OverlayView() {
        super(null);
    }
}
