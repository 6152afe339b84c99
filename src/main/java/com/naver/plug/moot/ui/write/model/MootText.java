package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * A text content; shows its translation while one is set.
 */
public class MootText {
    private final Post.Content<String> textContent;
    public String translatedText;

    public MootText(Post.Content<String> textContent) {
        this.textContent = textContent;
    }

    public CharSequence getStyledCharSequence() {
        return translatedText != null ? translatedText : textContent.getContent();
    }
}
