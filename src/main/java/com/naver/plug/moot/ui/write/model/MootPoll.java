/*
 * Pairs a poll content with its post's number so that VoteViewHolder can pass both to the vote
 * listener.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

public class MootPoll {
    public final long postNo;
    public final Post.Content<Post.Content.Poll> pollContent;

    public MootPoll(long postNo, Post.Content<Post.Content.Poll> pollContent) {
        this.postNo = postNo;
        this.pollContent = pollContent;
    }
}
