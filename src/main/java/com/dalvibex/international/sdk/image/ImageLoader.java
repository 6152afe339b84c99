/*
 * Shows remote images in ImageViews through a file cache under the app's cache dir, one file per
 * url named by the url's MD5. display tags the view with the url, then downloads and decodes the
 * image on a pool thread and posts the bitmap to the main thread. There the bitmap is set only if
 * the view's tag still holds that url, so a later display call on the same view wins. LocalCache
 * maps urls to files and deletes them.
 */
package com.dalvibex.international.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.FileUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Loads images over HTTP into a file cache (one file per url) and shows them in ImageViews.
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final LocalCache localCache = new LocalCache();
    /**
     * Bound to the main looper, so views are touched only on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public LocalCache getLocalCache() {
        return localCache;
    }

    /**
     * Shows url in view, from the cache or else downloaded into it. A later call on the same
     * view wins.
     */
    public void display(final ImageView view, final String url) {
        // The tag is set even for an empty url, so a pending load for an older url no longer
        // matches and is dropped.
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                File file = localCache.getFile(url);
                // A file cached in an earlier run is reused without a new download; if the file is
                // missing or unreadable, decodeFile returns null and nothing is shown.
                if (!file.exists()) {
                    FileUtils.saveUrl(url, file);
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public static class LocalCache {

        public File getFile(String url) {
            String name;
            try {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes());
                // %032x pads the 128-bit digest to 32 hex digits, so a digest with leading zero
                // bytes still gives a name of fixed length.
                name = String.format("%032x", new BigInteger(1, md5));
            } catch (Exception e) {
                // Used only if MD5 is unavailable; different urls can share a hashCode and so
                // share a file.
                name = String.valueOf(url.hashCode());
            }
            // All images share the wan_img folder inside the app cache dir.
            return new File(new File(AppUtils.getContext().getCacheDir(), "wan_img"), name);
        }

        public void deleteCache(String url) {
            getFile(url).delete();
        }
    }
}
