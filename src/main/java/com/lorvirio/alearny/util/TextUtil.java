/*
 * Applies one asset font to text views; the font is loaded on first use and cached in a static
 * field for later calls.
 */
package com.lorvirio.alearny.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TextUtil {
    private static final String FONT = "fonts/Avenir.ttc";
    private static Typeface TYPEFACE;

    public static void setDefaultTypeface(Context context, TextView object) {
        if(TYPEFACE == null) {
            TYPEFACE = Typeface.createFromAsset(context.getAssets(), FONT);
        }

        object.setTypeface(TYPEFACE, Typeface.NORMAL);
    }
}
