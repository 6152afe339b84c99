package com.dalvibex.international.sdk.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtils {

    /**
     * Appends a line to the SDK log in the app's files dir.
     */
    public static void writeStringToFile(String content) {
        try {
            FileWriter writer = new FileWriter(new File(AppUtils.getContext().getFilesDir(), "wan_sdk_log.txt"), true);
            writer.write(content + "\n");
            writer.close();
        } catch (Exception e) {
            LogUtil.e("write log error: " + e.getMessage());
        }
    }

    /**
     * Downloads a file from the web page into the app's Download dir.
     */
    public static void download(final String url) {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                String name = Uri.parse(url).getLastPathSegment();
                File dir = AppUtils.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(dir, name == null ? "download" : name);
                ToastUtil.showShort(saveUrl(url, file) ? "downloaded: " + file.getPath() : "download failed");
            }
        });
    }

    /**
     * Copies the body of an HTTP GET into file; false (and no file) on any failure.
     */
    public static boolean saveUrl(String url, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            copy(new URL(url).openStream(), tmp);
            return tmp.renameTo(file);
        } catch (Exception e) {
            LogUtil.e("save url error: " + url + " " + e.getMessage());
            tmp.delete();
            return false;
        }
    }

    /**
     * Writes the stream into file and closes both.
     */
    public static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.close();
        in.close();
    }

    /**
     * Saves a screenshot as PNG into the shared Pictures dir.
     */
    public static void saveImage(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try {
            dir.mkdirs();
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            ToastUtil.showShort("saved: " + file.getPath());
        } catch (Exception e) {
            LogUtil.e("save image error: " + e.getMessage());
            ToastUtil.showShort("save failed");
        }
    }
}
