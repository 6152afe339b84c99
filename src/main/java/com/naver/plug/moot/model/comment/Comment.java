/*
 * Holds one comment of a post. Every field is fixed at construction except userDeletion, which
 * starts false and can only change through setUserDeletion. DeletedCommentViewHolder reads
 * forcedDeletion to choose which deleted message to show.
 */
package com.naver.plug.moot.model.comment;

public class Comment {
    private final long commentNo;
    private final long postNo;
    private final String writerName;
    private final String text;
    private final boolean deleted;
    private final boolean forcedDeletion;
    /**
     * Not a constructor argument, so each new Comment reports false here until the setter is
     * called.
     */
    private boolean userDeletion;

    /**
     * deleted: removed on the server; forcedDeletion: removed by an administrator.
     */
    public Comment(long commentNo, long postNo, String writerName, String text, boolean deleted, boolean forcedDeletion) {
        this.commentNo = commentNo;
        this.postNo = postNo;
        this.writerName = writerName;
        this.text = text;
        this.deleted = deleted;
        this.forcedDeletion = forcedDeletion;
    }

    public long getCommentNo() {
        return commentNo;
    }

    public long getPostNo() {
        return postNo;
    }

    public String getWriterName() {
        return writerName;
    }

    public String getText() {
        return text;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isForcedDeletion() {
        return forcedDeletion;
    }

    public boolean isUserDeletion() {
        return userDeletion;
    }

    public void setUserDeletion(boolean userDeletion) {
        this.userDeletion = userDeletion;
    }
}
