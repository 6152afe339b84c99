/*
 * Immutable value holding a video's URL and the URL of its thumbnail.
 */
package com.naver.plug.cafe.ui.write.model;

public class VideoAttachment {
    public final String videoUrl;
    public final String thumbnailUrl;

    public VideoAttachment(String videoUrl, String thumbnailUrl) {
        this.videoUrl = videoUrl;
        this.thumbnailUrl = thumbnailUrl;
    }
}
