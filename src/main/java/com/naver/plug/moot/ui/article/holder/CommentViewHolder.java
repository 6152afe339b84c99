/*
 * Binds a comment row from a Comment and a per-comment CommentTranslationState from the adapter.
 * The translated text shows only while the state is expanded and already holds a text; otherwise
 * the original text shows. The button label flips to match whichever text is shown. A click only
 * passes the comment to the screen's onCommentTranslateClick, and this holder changes no state
 * itself.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.ArticleDetailAdapter;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * A comment: writer and text, or its translation while expanded; the translate button asks the screen.
 */
public class CommentViewHolder {
    private final TextView name;
    private final TextView text;
    private final TextView translate;
    private final View divider;

    public CommentViewHolder(View view) {
        name = view.findViewById(R.id.name);
        text = view.findViewById(R.id.text);
        translate = view.findViewById(R.id.translate);
        divider = view.findViewById(R.id.comment_divider);
    }

    public void bind(final MootArticleDetailFragmentView view, final Comment comment, boolean isLast, boolean commentsMode,
                     ArticleDetailAdapter.CommentTranslationState state) {
        // When the state is expanded but no text has arrived yet, the row still shows the original
        // text and the translate label.
        boolean translated = state.expanded && state.translatedText != null;
        name.setText(comment.getWriterName());
        text.setText(translated ? state.translatedText : comment.getText());
        translate.setText(translated ? R.string.show_original : R.string.translate);
        translate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null view makes the click do nothing.
                if (view != null) {
                    view.onCommentTranslateClick(comment);
                }
            }
        });
        divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }
}
