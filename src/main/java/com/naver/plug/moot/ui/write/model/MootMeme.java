/*
 * Wraps a meme content so an image row can take it as an ImageAttachment, keeping the Content and
 * its Photo payload as given.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.moot.model.Post.Post;

public class MootMeme implements ImageAttachment {
    public final Post.Content<Post.Content.Photo> memeContent;

    public MootMeme(Post.Content<Post.Content.Photo> memeContent) {
        this.memeContent = memeContent;
    }
}
