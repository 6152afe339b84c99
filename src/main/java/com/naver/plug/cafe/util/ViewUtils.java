/*
 * Converts dp to pixels and rewrites a view's size or margins through its existing layout params.
 */
package com.naver.plug.cafe.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    public static int dpToPx(float dp) {
        // Uses the system display density and rounds: 1.5 dp at density 3.0 gives 4.5, which
        // rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setSize(View view, int width, int height) {
        // The view must already have layout params; null params throw.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Sets the margins; -1 leaves that margin as it is.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // The cast throws ClassCastException when the params carry no margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left == -1 ? params.leftMargin : left, top == -1 ? params.topMargin : top,
                right == -1 ? params.rightMargin : right, bottom == -1 ? params.bottomMargin : bottom);
        // Setting the params again requests a relayout, which changing the fields alone would not
        // do.
        view.setLayoutParams(params);
    }
}
