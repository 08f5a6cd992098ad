package com.velvovia.lightmeter.utils;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class Utils {

    /**
     * The screen's size in pixels: x is its width, y its height.
     */
    public static Point getScreenDimensions() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
