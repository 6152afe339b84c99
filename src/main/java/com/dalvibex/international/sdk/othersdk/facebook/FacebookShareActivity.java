/*
 * Runs a Facebook link share in its own activity. openFacebookShareView stores the message, URL
 * and callback in static fields and starts this activity; onCreate then registers the share
 * listener and shows the dialog using those fields. Results return through onActivityResult to the
 * shared CallbackManager, and the listener finishes the activity on every outcome.
 */
package com.dalvibex.international.sdk.othersdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvibex.international.sdk.callback.FbShareCallback;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;

/**
 * fb分享Activity
 */
public class FacebookShareActivity extends Activity {
    private static FbShareCallback fbShareCallback;
    private static String shareMsg = null;
    private static String shareUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId("wan_facebook_share"));
        FacebookSdk.registerShareListener(this, fbShareCallback);
        FacebookSdk.share(this, shareMsg, shareUrl);
    }

    public static void openFacebookShareView(Activity mContext, String msg, String url, FbShareCallback callback){
        // The callback is stored even when the URL is empty and nothing opens.
        fbShareCallback = callback;
        if (TextUtils.isEmpty(url)) {
            LogUtil.i("shareUrl is null");
            return;
        }
        shareMsg = msg;
        shareUrl = url;
        Intent i = new Intent(mContext, FacebookShareActivity.class);
        mContext.startActivity(i);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookSdk.onActivityResult(requestCode, resultCode, data);
    }
}
