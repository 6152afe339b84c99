/*
 * Wraps a snippet content and hands out only its Snippet payload, which SnippetViewHolder binds as
 * the title and URL.
 */
package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

public class MootSnippet {
    private final Post.Content<Post.Content.Snippet> snippetContent;

    public MootSnippet(Post.Content<Post.Content.Snippet> snippetContent) {
        this.snippetContent = snippetContent;
    }

    public Post.Content.Snippet getSnippet() {
        return snippetContent.getContent();
    }
}
