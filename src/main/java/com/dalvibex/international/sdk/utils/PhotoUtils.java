package com.dalvibex.international.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Picks one image from the gallery for a web page's file input.
 */
public class PhotoUtils {
    private static final int REQUEST_ALBUM = 2001;

    private static PhotoUtils instance;
    private Activity activity;
    private Uri photoUri;

    public static PhotoUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new PhotoUtils();
        }
        instance.activity = activity;
        return instance;
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * True for an album result carrying an image; that image is then getPhotoPath's.
     */
    public boolean isSuccess(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return false;
        }
        photoUri = data.getData();
        return true;
    }

    /**
     * A file path of the picked image; content uris are copied into the cache dir.
     */
    public String getPhotoPath() throws Exception {
        if ("file".equals(photoUri.getScheme())) {
            return photoUri.getPath();
        }
        File file = new File(activity.getCacheDir(), "wan_photo_" + System.currentTimeMillis());
        FileUtils.copy(activity.getContentResolver().openInputStream(photoUri), file);
        return file.getPath();
    }
}
