package net.valmedex.banner.util;

import android.content.Context;
import android.view.ViewGroup;

import net.valmedex.internal.model.AdSize;

public class LayoutParamsFactory {

    /**
     * The ad size in dp as pixels.
     */
    public static ViewGroup.LayoutParams create(Context context, AdSize adSize) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, 320x50 dp at density 2.0 gives 640x100 pixels; rounding avoids cutting off
        // a fractional pixel.
        return new ViewGroup.LayoutParams(Math.round(adSize.width * density), Math.round(adSize.height * density));
    }

    /**
     * A width in pixels and the height that keeps the aspect ratio (height over width).
     */
    public static ViewGroup.LayoutParams create(int width, float aspectRatio) {
        // For example, width 1080 with ratio 0.15625 gives 169 (168.75 rounded).
        return new ViewGroup.LayoutParams(width, Math.round(width * aspectRatio));
    }
}
