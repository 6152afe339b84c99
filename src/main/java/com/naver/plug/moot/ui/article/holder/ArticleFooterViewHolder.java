/*
 * Binds the footer row's like label: a filled or outlined heart followed by the count, a selected
 * state that matches liked, and the given click listener, where a null listener leaves the label
 * with no click handler.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.ui.article.ArticleListBuilder;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * The like state and count; a click goes to onLikeClick when one is given.
 */
public class ArticleFooterViewHolder {
    private final TextView like;

    public ArticleFooterViewHolder(View view) {
        like = view.findViewById(R.id.like);
    }

    public void bind(MootArticleDetailFragmentView view, ArticleListBuilder builder, boolean liked, int likeCount,
                     View.OnClickListener onLikeClick) {
        // For example, liked with a count of 12 gives the filled heart, a space and 12, while not
        // liked with 0 gives the outlined heart and 0.
        like.setText((liked ? "\u2665 " : "\u2661 ") + likeCount);
        like.setSelected(liked);
        like.setOnClickListener(onLikeClick);
    }
}
