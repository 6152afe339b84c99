package com.naver.plug.ui.article.detail.moot;

import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.holder.VoteViewHolder;

/**
 * The article detail screen, as the adapter and its rows talk to it.
 */
public interface MootArticleDetailFragmentView extends VoteViewHolder.OnVoteClickListener {
    void showProgress();

    void hideProgress();

    void loadMoreComments();

    void onNotSupportedContentClick();

    void onCommentTranslateClick(Comment comment);
}
