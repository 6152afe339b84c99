/*
 * Builds the row list for a post's detail screen and tracks whether the translation is shown.
 * buildItems emits a header row, then one row per content chosen by its type string, then a footer
 * row; the header and footer both carry the Post itself. setTranslation stores a translation.
 * applyTranslation then writes its texts into the MootText rows of a list built earlier and sets
 * the flag that getTitle also follows. So setTranslation must come before applyTranslation with
 * show true and before getTitle while the flag is on.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.write.model.MootGiphy;
import com.naver.plug.moot.ui.write.model.MootMeme;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.moot.ui.write.model.MootSnippet;
import com.naver.plug.moot.ui.write.model.MootText;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a post into the adapter's rows (header, one row per content, footer) and keeps its translation.
 */
public class ArticleListBuilder {
    private final Post post;
    private MootResponses.MootTranslatePost translation;
    private boolean showingTranslation;

    public ArticleListBuilder(MootResponses.MootBoardPostResponse response) {
        post = response.data;
    }

    public Post getPost() {
        return post;
    }

    /**
     * Raw Content items are passed to the typed wrapper constructors, so the payload's actual
     * class is not checked here, only when a row reads it.
     */
    @SuppressWarnings("unchecked")
    public List<ArticleDetailAdapter.ListItem> buildItems() {
        List<ArticleDetailAdapter.ListItem> items = new ArrayList<>();
        // A response without a post gives no rows at all, not even the header and footer.
        if (post == null) {
            return items;
        }
        items.add(new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_HEADER, post));
        for (Post.Content content : post.getContents()) {
            // Photo, giphy and meme keep this default image row type, and every other case
            // overwrites it.
            int type = ArticleDetailAdapter.VIEW_TYPE_IMAGE;
            Object data;
            switch (content.type) {
                case "text":
                    type = ArticleDetailAdapter.VIEW_TYPE_TEXT;
                    data = new MootText(content);
                    break;
                case "photo":
                    data = new MootPhoto(content);
                    break;
                case "giphy":
                    data = new MootGiphy(content);
                    break;
                case "meme":
                    data = new MootMeme(content);
                    break;
                case "video":
                    type = ArticleDetailAdapter.VIEW_TYPE_VIDEO;
                    // A video row carries the raw payload, which the video holder uses as a
                    // VideoAttachment, instead of a wrapper.
                    data = content.getContent();
                    break;
                case "poll":
                    type = ArticleDetailAdapter.VIEW_TYPE_VOTE;
                    // The post number goes with the poll so that a vote click can name the post it
                    // belongs to.
                    data = new MootPoll(post.getPostNo(), content);
                    break;
                case "snippet":
                    type = ArticleDetailAdapter.VIEW_TYPE_SNIPPET;
                    data = new MootSnippet(content);
                    break;
                default:
                    type = ArticleDetailAdapter.VIEW_TYPE_UNSUPPORTED;
                    // An unknown type keeps the Content itself, so the row still appears as
                    // unsupported instead of being dropped.
                    data = content;
            }
            items.add(new ArticleDetailAdapter.ListItem(type, data));
        }
        items.add(new ArticleDetailAdapter.ListItem(ArticleDetailAdapter.VIEW_TYPE_FOOTER, post));
        return items;
    }

    public String getTitle() {
        // Reads translation whenever the flag is on, so a translation must already be set.
        return showingTranslation ? translation.title : post.getTitle();
    }

    public boolean hasTranslation() {
        return translation != null;
    }

    public void setTranslation(MootResponses.MootTranslatePost translation) {
        this.translation = translation;
    }

    public boolean isShowingTranslation() {
        return showingTranslation;
    }

    /**
     * Shows the translated (show) or original texts; the n-th text row takes the n-th translated content.
     */
    public void applyTranslation(List<ArticleDetailAdapter.ListItem> items, boolean show) {
        showingTranslation = show;
        // Counts only text rows, so the n-th MootText gets contents.get(n). For example, rows
        // header, text, photo, text, footer use indices 0 and 1. translation.contents must
        // therefore hold at least as many entries as there are text rows.
        int index = 0;
        for (ArticleDetailAdapter.ListItem item : items) {
            if (item.data instanceof MootText) {
                ((MootText) item.data).translatedText = show ? translation.contents.get(index) : null;
                index++;
            }
        }
    }
}
