package com.naver.plug.moot.sos.support;

import android.graphics.BitmapFactory;
import android.graphics.Point;

public class ImageSizeUtil {

    /**
     * The image file's pixel size, read from its header only.
     */
    public static Point getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Point(options.outWidth, options.outHeight);
    }
}
