// Stand-in for MPAndroidChart 3.0.x (Utils): dp to pixels with the display density of the chart's context.
package com.github.mikephil.charting.utils;

import android.content.Context;

public final class Utils {
    private static float sDensity = 1f;

    private Utils() {
    }

    public static void init(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    public static float convertDpToPixel(float dp) {
        return dp * sDensity;
    }
}
