/*
 * Backs the Moot article detail list, either as the full post with its comments or as a
 * comments-only screen (commentsMode). bindPost builds the post rows through ArticleListBuilder.
 * Comment pages are then added by appendComments, and deletions, edits and translations change
 * rows in place, each followed by notifyDataSetChanged. Every row is a ListItem with a view type,
 * a data object and, for comments, a CommentTranslationState. getCount adds one synthetic row past
 * the list, which getItemAt fills with either an empty-comments notice or empty space. getView
 * picks a layout by type and caches a view holder in the view's tag. The view is held weakly, so
 * the view callbacks here check it for null first.
 */
package com.naver.plug.moot.ui.article;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkResources;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.ui.article.holder.CafeImageViewHolder;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.ViewUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.holder.ArticleFooterViewHolder;
import com.naver.plug.moot.ui.article.holder.ArticleHeaderViewHolder;
import com.naver.plug.moot.ui.article.holder.ArticleImageViewHolder;
import com.naver.plug.moot.ui.article.holder.ArticleVideoViewHolder;
import com.naver.plug.moot.ui.article.holder.CommentViewHolder;
import com.naver.plug.moot.ui.article.holder.DeletedCommentViewHolder;
import com.naver.plug.moot.ui.article.holder.SnippetViewHolder;
import com.naver.plug.moot.ui.article.holder.VoteViewHolder;
import com.naver.plug.moot.ui.write.model.MootGiphy;
import com.naver.plug.moot.ui.write.model.MootMeme;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.moot.ui.write.model.MootSnippet;
import com.naver.plug.moot.ui.write.model.MootText;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArticleDetailAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_COMMENTS_HEADER = 5;
    private static final int VIEW_TYPE_COMMENT = 6;
    private static final int VIEW_TYPE_DELETED_COMMENT = 7;
    private static final int VIEW_TYPE_COMMENT_WITH_DIVIDER = 8;
    private static final int VIEW_TYPE_EMPTY_COMMENTS = 9;
    private static final int VIEW_TYPE_EMPTY_SPACE = 10;
    /**
     * The highest type value; getViewTypeCount returns 15 so that every value from 0 to 14 is a
     * valid type.
     */
    private static final int VIEW_TYPE_RESERVED = 14;
    /**
     * Has the same value as VIEW_TYPE_VIDEO, so rows of either name are drawn by the same video
     * branch of getView.
     */
    public static final int VIEW_TYPE_MOOT_VIDEO = 3;

    final static int VIEW_TYPE_HEADER = 0;
    final static int VIEW_TYPE_TEXT = 1;
    final static int VIEW_TYPE_IMAGE = 2;
    final static int VIEW_TYPE_VIDEO = 3;
    final static int VIEW_TYPE_FOOTER = 4;
    final static int VIEW_TYPE_VOTE = 11;
    final static int VIEW_TYPE_SNIPPET = 12;
    final static int VIEW_TYPE_UNSUPPORTED = 13;
    private final Context context;
    final WeakReference<MootArticleDetailFragmentView> viewRef;
    private final boolean commentsMode;
    private final boolean showDivider;
    List<ListItem> items;
    MootRequest<MootResponses.MootTranslatePost> translateRequest;
    ArticleListBuilder listBuilder;
    /**
     * Both counts start at -1, meaning "unknown". bindPost sets the loaded count to 0, and
     * insertComments sets the total from the server.
     */
    private int loadedCommentCount = -1;
    private int totalCommentCount = -1;

    public ArticleDetailAdapter(Context context, MootArticleDetailFragmentView view, boolean isComments) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);
        this.commentsMode = isComments;
        showDivider = !isComments;
    }

    public void bindPost(MootResponses.MootBoardPostResponse response) {
        listBuilder = new ArticleListBuilder(response);
        items = listBuilder.buildItems();
        // With loaded at 0 and the total still -1, hasLoadedAll() is true, so the "more" link
        // stays hidden until a page brings a real total.
        loadedCommentCount = 0;
        if (response.data != null) {
            if (response.data.getViewer() != null) {
                // The like state and count are taken only when the response carries data;
                // otherwise they keep their earlier values.
                liked = response.data.getViewer().getEmotion() == Post.Viewer.EMOTION.LIKE;
            }
            likeCount = response.data.getLikeCount();
        }
        notifyDataSetChanged();
    }

    public ArticleListBuilder getListBuilder() {
        return listBuilder;
    }

    public void translatePost(int postId) {
        // A pending request blocks further taps until its success or error callback clears
        // translateRequest.
        if (translateRequest != null) {
            return;
        }

        // Once a translation has been fetched, later taps only switch between the original and the
        // translated text, with no new request.
        if (listBuilder.hasTranslation()) {
            listBuilder.applyTranslation(items, !listBuilder.isShowingTranslation());
            notifyDataSetChanged();
        } else {
            translateRequest = MootRequests.translatePost(postId,
                    (MootResponses.MootTranslatePost post) -> {
                        translateRequest = null;
                        listBuilder.setTranslation(post);
                        listBuilder.applyTranslation(items, true);
                        notifyDataSetChanged();
                    },
                    (PlugError error) -> translateRequest = null);
        }
    }

    public void translateComment(Comment comment) {
        int index = findCommentIndex(comment.getCommentNo());
        if (index == -1) return;

        CommentTranslationState state = (CommentTranslationState) getItemExtra(index);

        // A null or empty translation means it has not been fetched yet, so a request is sent.
        // Otherwise the tap only folds or unfolds the translation already stored.
        if (TextUtils.isEmpty(state.translatedText)) {
            showLoading();
            JackpotLogger.sendClick(JackpotEvent.CLICK.ARTICLE_DETAIL_COMMENT_TRANSLATION, (int) comment.getPostNo(), (int) comment.getCommentNo());
            MootRequests.translateText(comment.getText(),
                    (MootResponses.MootTranslateText text) -> {
                        hideLoading();
                        state.expanded = true;
                        // A null reply is stored as "", which still counts as empty, so the next
                        // tap sends the request again.
                        state.translatedText = text.data == null ? "" : text.data;
                        notifyDataSetChanged();
                    },
                    (PlugError error) -> hideLoading());
        } else {
            state.expanded = !state.expanded;
            notifyDataSetChanged();
        }
    }

    private void showLoading() {
        MootArticleDetailFragmentView view = viewRef.get();
        if (view != null) {
            view.showProgress();
        }
    }

    void hideLoading() {
        MootArticleDetailFragmentView view = viewRef.get();
        if (view != null) {
            view.hideProgress();
        }
    }

    private boolean liked;
    private int likeCount = -1;

    public void setLiked(boolean isLiked) {
        liked = isLiked;
        // A like always adds one, but an unlike stops at zero. With a count of 0, unliking leaves
        // it at 0.
        if (isLiked) {
            likeCount++;
        } else if (likeCount > 0) {
            likeCount--;
        }
        notifyDataSetChanged();
    }

    public boolean isLiked() {
        return liked;
    }

    public void appendComments(MootResponses.MootBoardPostCommentsResponse response, int totalCount) {
        // In comments-only mode pages go under a comments header and are counted. In the full post
        // view they are appended at the end and not counted.
        if (commentsMode) {
            insertComments(response, totalCount);
        } else {
            appendCommentItems(response);
        }
        notifyDataSetChanged();
    }

    /**
     * A null response changes nothing, but the caller still refreshes the list.
     */
    private void insertComments(MootResponses.MootBoardPostCommentsResponse response, int totalCount) {
        if (response == null) return;

        int headerIndex = findHeaderIndex();
        if (headerIndex == -1) {
            items.add(new ListItem(VIEW_TYPE_COMMENTS_HEADER, null));
            items.addAll(toListItems(response));
        } else {
            // Each new page goes right below the header, above the pages loaded before it. With
            // the header at index 3 and old comments at 4–5, a new page of two takes 4–5 and the
            // old ones move to 6–7.
            items.addAll(headerIndex + 1, toListItems(response));
        }
        // The total is overwritten with each page, but the loaded count builds up over pages. A
        // total of 25 after pages of 10 and 5 leaves 10 remaining.
        totalCommentCount = totalCount;
        loadedCommentCount += response.data.size();
    }

    private void appendCommentItems(MootResponses.MootBoardPostCommentsResponse response) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(toListItems(response));
    }

    public void clearComments() {
        if (commentsMode) {
            int headerIndex;

            if ((headerIndex = findHeaderIndex()) != -1) {
                // Keeps only the rows before the header, so the header goes too, and the next
                // insertComments adds a new one at the end.
                items = items.subList(0, headerIndex);
            }
        } else {
            if (items != null && items.size() > 0) {
                items.clear();
            }
        }

        // Both modes reset the counts, so the empty-comments row cannot appear until a new total
        // comes in.
        totalCommentCount = -1;
        loadedCommentCount = 0;
    }

    private List<ListItem> toListItems(MootResponses.MootBoardPostCommentsResponse response) {
        List<Comment> comments = response.data;
        List<ListItem> listItems = new ArrayList<>();
        for (Comment comment : comments) {
            listItems.add(new ListItem(comment));
        }
        return listItems;
    }

    public void onCommentDeleted(Comment comment) {
        int index = findCommentIndex(comment.getCommentNo());
        if (index != -1) {
            ListItem spec = items.get(index);
            // The row is switched in place, so it is drawn with the deleted-comment layout and
            // findCommentIndex no longer finds it.
            spec.type = VIEW_TYPE_DELETED_COMMENT;
            ((Comment) spec.data).setUserDeletion(true);
        }
        // The counts go down even when no live row matched, but they never drop below zero.
        if (loadedCommentCount > 0) {
            loadedCommentCount--;
        }
        if (totalCommentCount > 0) {
            totalCommentCount--;
        }
        notifyDataSetChanged();
    }

    public void onCommentUpdated(Comment comment) {
        int index = findCommentIndex(comment.getCommentNo());
        if (index != -1) {
            // createCommentState gives null, and the ListItem constructor turns that into a new
            // state. An edited comment therefore loses its translation and expanded flag.
            CommentTranslationState state = createCommentState();
            items.remove(index);
            items.add(index, new ListItem(comment, state));
            notifyDataSetChanged();
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    final MootArticleDetailFragmentView getArticleView() {
        return viewRef.get();
    }

    private int findHeaderIndex() {
        ListItem item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item.type == VIEW_TYPE_COMMENTS_HEADER) {
                return i;
            }
        }
        return -1;
    }

    private boolean isLastComment(long commentId) {
        // The last row may be a deleted comment, which findCommentIndex skips.
        Object last = items.get(items.size() - 1).data;
        return last instanceof Comment && ((Comment) last).getCommentNo() == commentId;
    }

    /**
     * Only live comment rows are searched, so deleted comments and non-comment rows never match;
     * -1 means not found.
     */
    private int findCommentIndex(long commentId) {
        ListItem spec;
        for (int i = 0; i < items.size(); i++) {
            spec = items.get(i);
            if (spec.type == VIEW_TYPE_COMMENT || spec.type == VIEW_TYPE_COMMENT_WITH_DIVIDER) {
                if (commentId == ((Comment) spec.data).getCommentNo()) {
                    return i;
                }
            }
        }
        return -1;
    }

    private CommentTranslationState createCommentState() {
        return null;
    }

    /**
     * With a total of 20 and 20 loaded this is true, and the "more" link is hidden.
     */
    private boolean hasLoadedAll() {
        return loadedCommentCount >= totalCommentCount;
    }

    /**
     * With a total of 25 and 10 loaded this gives 15, the number shown in the "more" label.
     */
    private int remainingComments() {
        return totalCommentCount - loadedCommentCount;
    }

    public void toggleVote(final VoteViewHolder.VoteRequester viewHolder, boolean isVoteChecked, long postNo,
                           final Post.Content.Poll poll, Post.Content.Poll.Subject subject) {
        // The poll and the subject's count are changed locally before the request, so the row
        // shows the new vote right away. The view holder sends the request to the server.
        poll.toggleMyVote(subject.getSubjectNo());
        if (isVoteChecked) {
            subject.setVoteCount(subject.getVoteCount() + 1);
        } else {
            subject.setVoteCount(subject.getVoteCount() - 1);
        }
        viewHolder.requestVote(getArticleView(), postNo, poll, subject);
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter needs every getItemViewType value to be at least 0 and below this count.
        return 15;
    }

    private boolean isEmptyCommentList() {
        // The notice needs a known total (not -1), a comments header and no loaded comments. A
        // post with no comments after a load matches this, and one before any load does not.
        return loadedCommentCount == 0 && totalCommentCount != -1 && findHeaderIndex() != -1;
    }

    private ListItem getItemAt(int position) {
        // The position one past the last row is the synthetic trailer from getCount. In
        // comments-only mode with an empty list it shows the empty-comments notice, otherwise
        // blank space.
        if (items.size() == position) {
            int viewType = VIEW_TYPE_EMPTY_SPACE;
            if (isEmptyCommentList() && commentsMode) viewType = VIEW_TYPE_EMPTY_COMMENTS;
            return new ListItem(viewType, null);
        }
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).type;
    }

    @Override
    public int getCount() {
        // One is added for the synthetic trailer. Before any items exist the list is empty with no
        // trailer.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position).data;
    }

    private Object getItemExtra(int position) {
        return getItemAt(position).state;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                // ListView hands back only views of the same type, so a recycled view already has
                // this layout. Its tag holds the holder built the first time.
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_header, parent, false) : convertView;
                ArticleHeaderViewHolder header_holder = (ArticleHeaderViewHolder) view.getTag();
                if (header_holder == null) {
                    header_holder = new ArticleHeaderViewHolder(view);
                    view.setTag(header_holder);
                }
                header_holder.bind(getArticleView(), listBuilder);
                return view;

            case VIEW_TYPE_TEXT:
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_text, parent, false) : convertView;
                MootText item = ((MootText) getItem(position));

                TextView textView = view.findViewById(R.id.text);
                textView.setText(item.getStyledCharSequence());
                return view;

            case VIEW_TYPE_IMAGE:
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_image_moot, parent, false) : convertView;
                ArticleImageViewHolder image_holder = (ArticleImageViewHolder) view.getTag();
                if (image_holder == null) {
                    image_holder = new ArticleImageViewHolder(view);
                    view.setTag(image_holder);
                }

                Post.Content.Photo photoContent = null;
                boolean isMeme = false;

                Object contentObject = getItem(position);

                // Photo, GIF and meme rows all use the image layout; only memes set isMeme. Any
                // other data object leaves the recycled view unbound.
                if (contentObject instanceof MootPhoto) {
                    MootPhoto photoObject = (MootPhoto) getItem(position);
                    photoContent = photoObject.photoObject.getContent();
                } else if (contentObject instanceof MootGiphy) {
                    MootGiphy gifObject = (MootGiphy) getItem(position);
                    photoContent = gifObject.giphyContent.getContent();
                } else if (contentObject instanceof MootMeme) {
                    MootMeme memeObject = (MootMeme) getItem(position);
                    photoContent = memeObject.memeContent.getContent();
                    isMeme = true;
                }

                if (photoContent != null) {
                    image_holder.bind(getArticleView(), photoContent, listBuilder, isMeme);
                }
                return view;

            case VIEW_TYPE_VIDEO:
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_video_moot, parent, false) : convertView;
                VideoAttachment videoAttachment = (VideoAttachment) getItem(position);

                ArticleVideoViewHolder videoHolder = (ArticleVideoViewHolder) view.getTag();

                if (videoHolder == null) {
                    videoHolder = new ArticleVideoViewHolder(view);
                    view.setTag(videoHolder);
                }

                videoHolder.bind(getArticleView(), videoAttachment, listBuilder);

                return view;

            case VIEW_TYPE_FOOTER:
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_contents_footer, parent, false) : convertView;
                ArticleFooterViewHolder footer_holder = (ArticleFooterViewHolder) view.getTag();
                if (footer_holder == null) {
                    footer_holder = new ArticleFooterViewHolder(view);
                    view.setTag(footer_holder);
                }

                footer_holder.bind(getArticleView(), listBuilder, liked, likeCount, null);
                return view;

            case VIEW_TYPE_COMMENTS_HEADER:
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_comments_header, parent, false) : convertView;
                TextView headerTitle = view.findViewById(R.id.comments_text);
                headerTitle.setVisibility(commentsMode ? View.VISIBLE : View.GONE);

                TextView moreView = view.findViewById(R.id.comments_more);
                // The "more" link is hidden once everything is loaded. Its label shows
                // remainingComments(), for example 15 when 10 of 25 are loaded.
                moreView.setVisibility(hasLoadedAll() ? View.GONE : View.VISIBLE);
                moreView.setText(SdkResources.getString(R.string.comments_more_view, new Object[]{remainingComments()}));
                moreView.setOnClickListener(v -> {
                    if (getArticleView() == null) {
                        return;
                    }
                    getArticleView().loadMoreComments();
                });
                View dividerView = view.findViewById(R.id.comments_header_divider);
                // The divider is shown only in comments-only mode, and only when no "more" link
                // sits above it.
                dividerView.setVisibility(commentsMode && hasLoadedAll() ? View.VISIBLE : View.GONE);
                return view;

            case VIEW_TYPE_COMMENT:
            case VIEW_TYPE_COMMENT_WITH_DIVIDER:
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_comment_moot, parent, false) : convertView;
                // Setup done only on inflate stays valid for the view's life, because ListView
                // recycles views only within the same view type.
                if (convertView == null) {
                    View etcLayout = view.findViewById(R.id.etc_items);
                    etcLayout.setVisibility(View.VISIBLE);
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.white1));

                    if (viewType == VIEW_TYPE_COMMENT_WITH_DIVIDER) {
                        ViewUtils.setSize(view.findViewById(R.id.writer_profile_image), ViewUtils.dpToPx(30.0F), ViewUtils.dpToPx(30.0F));
                        ViewUtils.setSize(view.findViewById(R.id.writer_profile_image_stroke), ViewUtils.dpToPx(30.0F), ViewUtils.dpToPx(30.0F));

                        if (showDivider) {
                            // The -1 values are passed for the two remaining margins.
                            ViewUtils.setMargins(view.findViewById(R.id.comment_divider),
                                    ViewUtils.dpToPx(48.0F), ViewUtils.dpToPx(12.0F), -1, -1);
                        }
                    }
                }

                CommentViewHolder comment_holder = (CommentViewHolder) view.getTag();
                if (comment_holder == null) {
                    comment_holder = new CommentViewHolder(view);
                    view.setTag(comment_holder);
                }

                Comment comment = (Comment) getItem(position);
                // The last-row flag is passed to the holder so the final comment in the list can
                // be drawn differently.
                boolean isLast = isLastComment(comment.getCommentNo());
                // The translation state comes with the row, so holders read the expanded flag and
                // text that translateComment set.
                CommentTranslationState state = (CommentTranslationState) getItemExtra(position);

                comment_holder.bind(getArticleView(), comment, isLast, commentsMode, state);
                return view;
            case VIEW_TYPE_DELETED_COMMENT:
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_comment_deleted_moot, parent, false) : convertView;
                if (convertView == null) {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.white1));
                }

                DeletedCommentViewHolder deleted = (DeletedCommentViewHolder) view.getTag();
                if (deleted == null) {
                    deleted = new DeletedCommentViewHolder(view);
                    view.setTag(deleted);
                }

                Comment deleteComment = (Comment) getItem(position);
                boolean isLastDelete = isLastComment(deleteComment.getCommentNo());
                deleted.bind(getArticleView(), deleteComment, isLastDelete);
                return view;

            case VIEW_TYPE_EMPTY_COMMENTS:
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_empty_comments, parent, false) : convertView;
                return view;

            case VIEW_TYPE_EMPTY_SPACE:
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_empty_space, parent, false) : convertView;
                return view;

            case VIEW_TYPE_VOTE:
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_vote, parent, false) : convertView;
                MootPoll pollObject = (MootPoll) getItem(position);

                VoteViewHolder poll_holder = (VoteViewHolder) view.getTag();
                if (poll_holder == null) {
                    poll_holder = new VoteViewHolder(view);
                    view.setTag(poll_holder);
                }

                poll_holder.bind(getArticleView(), pollObject, getArticleView());
                return view;

            case VIEW_TYPE_SNIPPET:
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_snippet_small, parent, false)
                        : convertView;
                MootSnippet snippetItem = (MootSnippet) getItem(position);
                SnippetViewHolder snippetHolder = (SnippetViewHolder) view.getTag();
                if (snippetHolder == null) {
                    snippetHolder = new SnippetViewHolder(view);
                    view.setTag(snippetHolder);
                }
                snippetHolder.bind(snippetItem.getSnippet(), getArticleView());
                return view;

            case VIEW_TYPE_UNSUPPORTED:
                view = convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_article_not_support_moot, parent, false) : convertView;
                // The click listener is set again on each bind and replaces the previous one. The
                // view is looked up at click time because the fragment view may be gone by then.
                view.setOnClickListener(v -> {
                    MootArticleDetailFragmentView articleView = viewRef.get();
                    if (articleView != null) {
                        articleView.onNotSupportedContentClick();
                    }
                });
                return view;

            default:
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
    }

    /**
     * Refreshes the image holders of the visible rows from firstPosition to lastPosition.
     */
    public void refreshVisibleImages(ViewGroup group, int firstPosition, int lastPosition) {
        if (group == null) {
            return;
        }
        int childIndex = 0;
        // Child i of the group is taken as the row at firstPosition + i, so the index moves
        // forward for every position, not just image rows.
        for (int position = firstPosition; position <= lastPosition; position++) {
            if (getItem(position) instanceof ImageAttachment) {
                View childAt = group.getChildAt(childIndex);
                // A missing child means no more rows are on screen, so the loop stops there.
                if (childAt == null) {
                    return;
                }
                // The holder is read from the view tag; a view without one is skipped.
                CafeImageViewHolder holder = (CafeImageViewHolder) childAt.getTag();
                if (holder != null) {
                    holder.refresh();
                }
            }
            childIndex++;
        }
    }

//////////////////////////////////// InnerClass ////////////////////////////////////

    public static class CommentTranslationState {
        /**
         * Together with translatedText, this is changed by translateComment and kept with the row
         * until the comment is replaced.
         */
        public boolean expanded;
        public String translatedText;

        public CommentTranslationState() {
        }
    }

    /**
     * Holds one list row. The type can change in place when a comment is deleted. The data cannot
     * change, and state stays null for rows that are not comments.
     */
    public static class ListItem {
        public int type;
        public final Object data;
        final Object state;

        ListItem(int type, Object data) {
            this.type = type;
            this.data = data;
            this.state = null;
        }

        /**
         * Each comment row gets its own new translation state, so rows never share one.
         */
        ListItem(Comment comment) {
            this.type = computeType(comment);
            this.data = comment;
            state = new CommentTranslationState();
        }

        ListItem(Comment comment, CommentTranslationState state) {
            this.type = computeType(comment);
            this.data = comment;
            // A null state is replaced with a new, empty one, so every comment row has a state to
            // cast and read.
            this.state = state == null ? new CommentTranslationState() : state;
        }

        private int computeType(Comment comment) {
            // Any of the three deletion flags gives the deleted layout. Otherwise the row is a
            // plain comment, never the divider type.
            boolean deleted = comment.isDeleted() || comment.isForcedDeletion() || comment.isUserDeletion();
            return deleted ? VIEW_TYPE_DELETED_COMMENT : VIEW_TYPE_COMMENT;
        }
    }
}
