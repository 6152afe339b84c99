/*
 * Holds the moot API's response bodies as small wrappers, each keeping one payload that its
 * constructor sets once and that callers read through a public field. ArticleListBuilder reads the
 * post from MootBoardPostResponse. VoteViewHolder takes MootVote.data as a subject's new count.
 */
package com.naver.plug.moot.api.response;

import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;

import java.util.List;

public class MootResponses {

    /**
     * data may be null, and ArticleListBuilder.buildItems then returns an empty row list.
     */
    public static class MootBoardPostResponse {
        public final Post data;

        public MootBoardPostResponse(Post data) {
            this.data = data;
        }
    }

    public static class MootBoardPostCommentsResponse {
        public final List<Comment> data;

        public MootBoardPostCommentsResponse(List<Comment> data) {
            this.data = data;
        }
    }

    /**
     * A post's translated title and text contents (in the order of the post's text contents).
     */
    public static class MootTranslatePost {
        public final String title;
        public final List<String> contents;

        public MootTranslatePost(String title, List<String> contents) {
            this.title = title;
            this.contents = contents;
        }
    }

    public static class MootTranslateText {
        public final String data;

        public MootTranslateText(String data) {
            this.data = data;
        }
    }

    /**
     * The subject's vote count after a vote.
     */
    public static class MootVote {
        /**
         * Always an absolute count that replaces the local one, never a difference to add.
         */
        public final int data;

        public MootVote(int data) {
            this.data = data;
        }
    }
}
