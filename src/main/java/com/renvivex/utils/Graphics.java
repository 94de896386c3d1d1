/*
 * Resizes a bitmap to an exact size, ignoring its aspect ratio.
 */
package com.renvivex.utils;

import android.graphics.Bitmap;

/**
 * 图像工具
 */
public final class Graphics {
    /**
     * Scales the bitmap to exactly width x height, filtered.
     */
    public static Bitmap zoomImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
