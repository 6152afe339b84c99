/*
 * Binds the header row's title and writer name, taking the title from ArticleListBuilder.getTitle
 * so it follows the builder's translation flag.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.ui.article.ArticleListBuilder;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * The post's title (translated while the translation shows) and writer.
 */
public class ArticleHeaderViewHolder {
    private final TextView title;
    private final TextView name;

    public ArticleHeaderViewHolder(View view) {
        title = view.findViewById(R.id.title);
        name = view.findViewById(R.id.name);
    }

    public void bind(MootArticleDetailFragmentView view, ArticleListBuilder builder) {
        title.setText(builder.getTitle());
        // The writer name is never translated, because it comes straight from the post.
        name.setText(builder.getPost().getWriterName());
    }
}
