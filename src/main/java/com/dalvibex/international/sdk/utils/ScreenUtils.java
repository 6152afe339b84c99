/*
 * Captures an activity window by drawing its decor view into an ARGB_8888 bitmap, optionally
 * cropping off the top strip.
 */
package com.dalvibex.international.sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class ScreenUtils {

    /**
     * Draws the activity's window into a bitmap, with or without the status bar strip.
     */
    public static Bitmap screenShot(Activity activity, boolean withStatusBar) {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (withStatusBar) {
            return bitmap;
        }
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // Clamps the crop top so that at least one row remains: frame.top 60 on a 1920-high bitmap
        // keeps rows 60 to 1919, a height of 1860.
        int top = Math.max(0, Math.min(frame.top, bitmap.getHeight() - 1));
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top);
    }
}
