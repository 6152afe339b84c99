/*
 * Binds a link preview row from a Post snippet: it sets the title and URL texts and makes a click
 * on the whole row open the URL with a view intent.
 */
package com.naver.plug.moot.ui.article.holder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * A link preview: title and URL; a click opens the link.
 */
public class SnippetViewHolder {
    private final View itemView;
    private final TextView title;
    private final TextView url;

    public SnippetViewHolder(View view) {
        itemView = view;
        title = view.findViewById(R.id.title);
        // The URL is shown in the view whose id is text, not in one named for URLs.
        url = view.findViewById(R.id.text);
    }

    public void bind(final Post.Content.Snippet snippet, MootArticleDetailFragmentView view) {
        title.setText(snippet.title);
        url.setText(snippet.url);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse does not validate the url, so a malformed one still builds an intent.
                // startActivity throws ActivityNotFoundException when no app handles it, and
                // NEW_TASK lets a non-activity context start it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(snippet.url));
                v.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
