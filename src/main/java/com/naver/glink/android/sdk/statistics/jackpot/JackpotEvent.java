/*
 * Groups the click event types that JackpotLogger reports.
 */
package com.naver.glink.android.sdk.statistics.jackpot;

/**
 * Statistics events.
 */
public class JackpotEvent {
    public enum CLICK {
        ARTICLE_DETAIL_COMMENT_TRANSLATION
    }
}
