/*
 * Draws a poll as check boxes and routes each click through the screen. A click calls the
 * OnVoteClickListener with this holder's VoteRequester, the box's new checked state, the poll and
 * the subject, and the listener decides whether to call requestVote. requestVote redraws at once,
 * shows progress and sends the vote state the poll holds. On success it stores the returned count
 * in the subject and redraws; on failure it only hides progress. bind must run before any render
 * or click, since both read poll and listener.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

/**
 * A poll: one check box per subject with its vote count, checked where the reader voted.
 */
public class VoteViewHolder {

    public interface OnVoteClickListener {
        void onVoteClick(VoteRequester requester, boolean isVoteChecked, long postNo, Post.Content.Poll poll,
                         Post.Content.Poll.Subject subject);
    }

    public interface VoteRequester {
        void requestVote(MootArticleDetailFragmentView view, long postNo, Post.Content.Poll poll,
                         Post.Content.Poll.Subject subject);
    }

    private final LinearLayout items;
    private MootPoll poll;
    private OnVoteClickListener listener;

    /**
     * Sends the vote the poll now holds for the subject; the server's count replaces the local one.
     */
    private final VoteRequester requester = new VoteRequester() {
        @Override
        public void requestVote(final MootArticleDetailFragmentView view, long postNo, Post.Content.Poll poll,
                                final Post.Content.Poll.Subject subject) {
            // Redraws first, so the boxes match the poll's vote set as it stands when requestVote
            // is called, before any response arrives.
            render();
            view.showProgress();
            // The last flag sent is whether the subject is now in the reader's vote set, read from
            // the poll at the moment of sending.
            MootRequests.vote(postNo, subject.getSubjectNo(), poll.isMyVote(subject.getSubjectNo()),
                    (MootResponses.MootVote vote) -> {
                        view.hideProgress();
                        // The server's count overwrites the local one, while a failure leaves both
                        // the count and the vote set as they were.
                        subject.setVoteCount(vote.data);
                        render();
                    },
                    (PlugError error) -> view.hideProgress());
        }
    };

    public VoteViewHolder(View view) {
        // The row view itself must be a LinearLayout, or this cast throws ClassCastException.
        items = (LinearLayout) view;
    }

    public void bind(MootArticleDetailFragmentView view, MootPoll poll, OnVoteClickListener listener) {
        this.poll = poll;
        this.listener = listener;
        render();
    }

    private void render() {
        // Removes the old boxes so that repeated renders do not pile up duplicate boxes.
        items.removeAllViews();
        final Post.Content.Poll content = poll.pollContent.getContent();
        for (final Post.Content.Poll.Subject subject : content.subjects) {
            CheckBox box = new CheckBox(items.getContext());
            // For example, a subject with text Red and 3 votes reads Red (3).
            box.setText(subject.text + " (" + subject.getVoteCount() + ")");
            box.setChecked(content.isMyVote(subject.getSubjectNo()));
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox flips its checked state before onClick runs, so isChecked gives
                    // the state after the click.
                    listener.onVoteClick(requester, ((CheckBox) v).isChecked(), poll.postNo, content, subject);
                }
            });
            items.addView(box);
        }
    }
}
