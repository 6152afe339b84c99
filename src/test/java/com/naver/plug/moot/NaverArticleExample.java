/*
 * Runs the moot article detail adapter end to end under Robolectric and prints what each list row
 * shows. A local MootApiServer holds the fixture post. The adapter is bound to a ListView with
 * that post and one comment, then the post and a row's translate button are exercised, waiting on
 * the main looper each time, before the server is stopped. The second half drives an
 * SosUploadListener by hand, with a progress callback and a success callback for one generated
 * PNG, and prints the progress line and the delivered id, url and size.
 */
package com.naver.plug.moot;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.campmobile.core.sos.library.model.FileDataTransferInfo;
import com.campmobile.core.sos.library.model.Result;
import com.naver.glink.android.sdk.SdkResources;
import com.naver.plug.moot.api.MootApiServer;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.sos.SosError;
import com.naver.plug.moot.model.sos.SosFileResultMessage;
import com.naver.plug.moot.sos.upload.SosUploadListener;
import com.naver.plug.moot.ui.article.ArticleDetailAdapter;
import com.naver.plug.moot.ui.article.holder.VoteViewHolder;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** The adapter's caller: a screen with a ListView showing a moot post, then an image upload. */
@RunWith(RobolectricTestRunner.class)
public class NaverArticleExample {
    /**
     * This is a field rather than a local so the anonymous screen can reach it. The screen is
     * built before the adapter exists, and its translate and vote callbacks need the adapter.
     */
    private ArticleDetailAdapter adapter;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MootApiServer server = new MootApiServer();
        // Requests are pointed at the local server before any adapter work, so translation calls
        // go there.
        MootRequests.setBaseUrl(server.getBaseUrl());
        SdkResources.init(app);
        File dir = Files.createTempDirectory("moot").toFile();

        MootArticleDetailFragmentView screen = new MootArticleDetailFragmentView() {
            public void showProgress() { System.out.println("screen: progress shown"); }
            public void hideProgress() { System.out.println("screen: progress hidden"); }
            public void loadMoreComments() { System.out.println("screen: load more comments"); }
            public void onNotSupportedContentClick() { System.out.println("screen: content not supported"); }
            public void onCommentTranslateClick(Comment comment) { adapter.translateComment(comment); }
            public void onVoteClick(VoteViewHolder.VoteRequester requester, boolean checked, long postNo,
                                    Post.Content.Poll poll, Post.Content.Poll.Subject subject) {
                adapter.toggleVote(requester, checked, postNo, poll, subject);
            }
        };
        // The post is not liked and has two likes. The same post is stored on the server so that
        // requests for POST_NO find it.
        Post post = MootFixture.post(dir, false, 2);
        server.putPost(post);
        adapter = new ArticleDetailAdapter(app, screen, true);
        ListView list = new ListView(app);
        list.setAdapter(adapter);
        adapter.bindPost(new MootResponses.MootBoardPostResponse(post));
        adapter.appendComments(new MootResponses.MootBoardPostCommentsResponse(
                Arrays.asList(MootFixture.comment(11, "see you there"))), 3);
        print("post", list);

        // translatePost takes an int, so the long post number is narrowed; 7 fits.
        adapter.translatePost((int) post.getPostNo());
        // Waits, up to drain's limit, until the list builder reports that it is showing the
        // translation.
        MootFixture.drain(() -> adapter.getListBuilder().isShowingTranslation());
        // Index 12 depends on how many rows the fixture post produces, so changing the contents in
        // post() shifts it. The view with id translate must exist in that row.
        MootFixture.rows(list).get(12).findViewById(com.naver.glink.android.sdk.R.id.translate).performClick();
        // The rows are laid out again on every check, since the new text appears only after the
        // looper runs. The check looks for a "[" anywhere in the row's text.
        MootFixture.drain(() -> MootFixture.text(MootFixture.rows(list).get(12)).contains("["));
        print("translated", list);
        // Stopped before the upload part, which makes no server requests.
        server.stop();

        // The listener gets a one-path list for a 1280x720 PNG and a progress callback that prints
        // the file index, that file's figure and the overall figure.
        SosUploadListener upload = new SosUploadListener(new ArrayList<>(Arrays.asList(
                MootFixture.png(dir, "shot.png", 1280, 720).getPath())),
                (file, progress, total) -> System.out.println("upload: file " + file + " " + progress + "% (all " + total + "%)")) {
            @Override
            public void deliverResults(Map<Integer, SosFileResultMessage> results) {
                for (Map.Entry<Integer, SosFileResultMessage> e : results.entrySet()) {
                    SosFileResultMessage m = e.getValue();
                    System.out.println("upload: file " + e.getKey() + " -> " + m.id + " " + m.url + " " + m.getWidth() + "x" + m.getHeight());
                }
            }

            @Override
            public void deliverError(SosError error) {
                System.out.println("upload error: " + error.message);
            }
        };
        // The callbacks are invoked directly, as the upload library would invoke them, with 100
        // and 100 for file 0.
        upload.onFileUploadProgress(0, 100, 100, new FileDataTransferInfo());
        // With the only file succeeded, deliverResults receives the id and url from the Result and
        // the width and height read from shot.png.
        upload.onFileUploadSuccess(0, new Result("f-1", "https://sos.example/f-1"), new FileDataTransferInfo());
    }

    private void print(String title, ListView list) {
        System.out.println("== " + title);
        // i advances with each row, so getItemViewType is asked about the same position as the
        // child being printed.
        int i = 0;
        for (View row : MootFixture.rows(list)) {
            System.out.println("row " + i + " type " + adapter.getItemViewType(i++) + ": " + MootFixture.text(row));
        }
    }
}
