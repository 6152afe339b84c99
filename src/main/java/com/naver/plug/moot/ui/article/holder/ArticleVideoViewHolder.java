/*
 * Binds a video row: it loads the thumbnail through the CafeImageViewHolder base and makes a click
 * anywhere on the row start a view intent for the video's URL.
 */
package com.naver.plug.moot.ui.article.holder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.holder.CafeImageViewHolder;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.moot.ui.article.ArticleListBuilder;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * The video's thumbnail; a click plays the video in a viewer app.
 */
public class ArticleVideoViewHolder extends CafeImageViewHolder {
    private final View itemView;

    public ArticleVideoViewHolder(View view) {
        super(view.findViewById(R.id.image));
        // Kept so that the click target is the whole row, not only the image.
        itemView = view;
    }

    public void bind(MootArticleDetailFragmentView view, final VideoAttachment video, ArticleListBuilder builder) {
        setUrl(video.thumbnailUrl);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video.videoUrl));
                // NEW_TASK lets the start work even from a context that is not an activity. If no
                // installed app handles the URL, startActivity throws ActivityNotFoundException.
                v.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }
}
