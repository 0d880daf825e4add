package com.garvevik.dog;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Counts the grid's columns from the display's size.
 */
public final class ColumnCalculator {

    /**
     * A thumbnail starts at a third of the display's shorter side; the count is rounded up, so
     * that the thumbnails fill the width.
     */
    public static int getColumnCount(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int thumbnailSize = Math.min(metrics.widthPixels / 3, metrics.heightPixels / 3);
        return (int) Math.ceil((double) metrics.widthPixels / thumbnailSize);
    }
}
