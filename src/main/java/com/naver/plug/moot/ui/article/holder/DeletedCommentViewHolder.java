/*
 * Binds the placeholder row for a deleted comment: forcedDeletion chooses the message, and, as in
 * CommentViewHolder, the divider is hidden on the last row.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * In place of a deleted comment: who deleted it.
 */
public class DeletedCommentViewHolder {
    private final TextView text;
    private final View divider;

    public DeletedCommentViewHolder(View view) {
        text = view.findViewById(R.id.text);
        divider = view.findViewById(R.id.comment_divider);
    }

    public void bind(MootArticleDetailFragmentView view, Comment comment, boolean isLast) {
        // Only forcedDeletion is read here; isDeleted and userDeletion play no part in the
        // message.
        text.setText(comment.isForcedDeletion() ? R.string.comment_deleted_forced : R.string.comment_deleted);
        divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }
}
