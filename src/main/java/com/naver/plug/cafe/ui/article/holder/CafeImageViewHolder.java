package com.naver.plug.cafe.ui.article.holder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * A row with one image, loaded from its URL on a background thread.
 */
public class CafeImageViewHolder {
    protected final ImageView imageView;
    String url;

    public CafeImageViewHolder(ImageView imageView) {
        this.imageView = imageView;
    }

    protected void setUrl(String url) {
        if (!url.equals(this.url)) {
            this.url = url;
            imageView.setImageDrawable(null);
            refresh();
        }
    }

    /**
     * (Re)loads the image from its URL; a failed load leaves what is shown.
     */
    public void refresh() {
        final String target = url;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(target).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // shown as before until the next refresh
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && target.equals(url)) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        }).start();
    }
}
