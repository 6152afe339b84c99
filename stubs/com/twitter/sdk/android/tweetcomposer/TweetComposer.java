// Stand-in for Twitter Kit's TweetComposer: builds the share Intent for the Twitter app.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private String text = "";
        private URL url;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        /**
         * Always targets the Twitter app, where Twitter Kit falls back to web tweets.
         */
        public Intent createIntent() {
            String tweet = url == null ? text : text + " " + url;
            return new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.twitter.android")
                    .putExtra(Intent.EXTRA_TEXT, tweet);
        }
    }
}
