/*
 * Records click statistics only as an info line in the Android log under the tag "Jackpot", with
 * the event, post number and comment number.
 */
package com.naver.plug.cafe.util;

import android.util.Log;

import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;

/**
 * Click statistics; written to the log.
 */
public class JackpotLogger {
    private static final String TAG = "Jackpot";

    public static void sendClick(JackpotEvent.CLICK event, int postNo, int commentNo) {
        Log.i(TAG, "click " + event + " post=" + postNo + " comment=" + commentNo);
    }
}
