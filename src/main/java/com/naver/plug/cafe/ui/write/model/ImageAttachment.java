package com.naver.plug.cafe.ui.write.model;

/**
 * An attached image (photo, giphy, meme).
 */
public interface ImageAttachment {
}
