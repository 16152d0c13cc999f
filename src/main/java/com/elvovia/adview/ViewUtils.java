/*
 * Provides small view helpers: parsing colors, detaching a view from its parent, and building a
 * styled TextView from color strings, a gravity, a style and a line limit.
 */
package com.elvovia.adview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class ViewUtils {
    /**
     * Color.parseColor accepts #RRGGBB and #AARRGGBB, for example #00000000 for fully transparent,
     * and throws IllegalArgumentException for strings it cannot read.
     */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * Does nothing for a null view, for a view with no parent, or for a parent that is not a
     * ViewGroup.
     */
    static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * maxLines 0 means no limit. centerVertically adds vertical centring to the gravity.
     */
    static TextView createTextView(Context context, String text, String textColor, String backgroundColor,
                                   int gravity, int textStyle, int maxLines, boolean centerVertically) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(parseColor(textColor));
        view.setBackgroundColor(parseColor(backgroundColor));
        // For example, Gravity.LEFT with centerVertically set becomes LEFT | CENTER_VERTICAL.
        view.setGravity(centerVertically ? gravity | Gravity.CENTER_VERTICAL : gravity);
        // textStyle takes Typeface style values: 0 normal, 1 bold, 2 italic and 3 bold italic.
        view.setTypeface(Typeface.defaultFromStyle(textStyle));
        if (maxLines > 0) {
            view.setMaxLines(maxLines);
        }
        return view;
    }
}
