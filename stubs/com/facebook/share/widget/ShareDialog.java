// Stand-in for the Facebook SDK's ShareDialog; the share screen answers through the activity result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;

    public ShareDialog(Activity activity) {
    }

    /**
     * RESULT_OK with a "postId" extra is a share; an "error" extra an error; anything else a cancel.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String postId = data == null ? null : data.getStringExtra("postId");
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else if (resultCode == Activity.RESULT_OK && postId != null) {
                    callback.onSuccess(new Sharer.Result(postId));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * Link content can always be shown (in the web dialog when the app is missing).
     */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public static void show(Activity activity, ShareLinkContent content) {
        Intent intent = new Intent("com.facebook.SHARE").putExtra("link", String.valueOf(content.getContentUrl()));
        if (content.getShareHashtag() != null) intent.putExtra("hashtag", content.getShareHashtag().getHashtag());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
