/*
 * Wraps a photo content so an image row can take it as an ImageAttachment, keeping the Content and
 * its Photo payload as given.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.moot.model.Post.Post;

public class MootPhoto implements ImageAttachment {
    public final Post.Content<Post.Content.Photo> photoObject;

    public MootPhoto(Post.Content<Post.Content.Photo> photoObject) {
        this.photoObject = photoObject;
    }
}
