/*
 * Sizes and loads an image row through the CafeImageViewHolder base, which supplies imageView and
 * setUrl.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.holder.CafeImageViewHolder;
import com.naver.plug.cafe.util.ViewUtils;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.ArticleListBuilder;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * A photo, giphy or meme at full width in its own aspect ratio; memes are shown whole.
 */
public class ArticleImageViewHolder extends CafeImageViewHolder {

    public ArticleImageViewHolder(View view) {
        super(view.findViewById(R.id.image));
    }

    public void bind(MootArticleDetailFragmentView view, Post.Content.Photo photo, ArticleListBuilder builder, boolean isMeme) {
        // FIT_CENTER shows the whole meme inside the box, while CENTER_CROP fills the box and may
        // trim the edges.
        imageView.setScaleType(isMeme ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        int width = imageView.getResources().getDisplayMetrics().widthPixels;
        // The height scales the screen width by the photo's ratio using integer math. For example,
        // a 1080 px wide screen and an 800x600 photo give 1080*600/800 = 810. A photo width of 0
        // would divide by zero.
        ViewUtils.setSize(imageView, ViewGroup.LayoutParams.MATCH_PARENT, width * photo.height / photo.width);
        setUrl(photo.url);
    }
}
