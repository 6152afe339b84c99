/*
 * Builds the shared inputs for the moot adapter tests and example. It provides a fixed post and
 * comments tied to POST_NO, PNG files written into a folder that the post's photo contents point
 * at by file URI, and a Screen that records adapter callbacks. Callers lay a ListView out with
 * rows(), read each row's visible text with text(), and call drain() so work posted to the main
 * looper can finish before rows are checked. Screen's adapter field has to be set before any
 * translate or vote click, because those calls go straight back to it.
 */
package com.naver.plug.moot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.Post.Post.Content;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.ArticleDetailAdapter;
import com.naver.plug.moot.ui.article.holder.VoteViewHolder;
import com.naver.plug.ui.article.detail.moot.MootArticleDetailFragmentView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Test and example helpers: a post with every content type, the screen, list layout, looper draining. */
public class MootFixture {
    /**
     * Used both by post() and by every comment(), so every fixture comment belongs to the fixture
     * post.
     */
    public static final long POST_NO = 7;

    /** The caller's screen: counts what the adapter asks and hands row clicks back to the adapter. */
    public static class Screen implements MootArticleDetailFragmentView {
        /**
         * Assign this after the adapter is built, because translate and vote clicks dereference
         * it.
         */
        public ArticleDetailAdapter adapter;
        /**
         * Each counter goes up once per matching callback, so tests can assert how often the
         * adapter asked.
         */
        public int progress, hidden, moreRequests, unsupportedClicks;

        public void showProgress() { progress++; }
        public void hideProgress() { hidden++; }
        public void loadMoreComments() { moreRequests++; }
        public void onNotSupportedContentClick() { unsupportedClicks++; }
        public void onCommentTranslateClick(Comment comment) { adapter.translateComment(comment); }
        public void onVoteClick(VoteViewHolder.VoteRequester requester, boolean checked, long postNo,
                                Content.Poll poll, Content.Poll.Subject subject) {
            adapter.toggleVote(requester, checked, postNo, poll, subject);
        }
    }

    /** text, photo, text, giphy, meme, video, poll, snippet and a sticker (not supported); photos under dir. */
    public static Post post(File dir, boolean liked, int likes) {
        // The photo, giphy, meme and video-thumbnail contents get file URIs under dir, so callers
        // write matching files there with png(). The poll has two subjects, with counts 2 and 0.
        List<Content<?>> contents = Arrays.asList(new Content<>("text", "hello moot"),
                new Content<>("photo", new Content.Photo(url(dir, "photo.png"), 40, 30)),
                new Content<>("text", "second line"),
                new Content<>("giphy", new Content.Photo(url(dir, "giphy.png"), 20, 20)),
                new Content<>("meme", new Content.Photo(url(dir, "meme.png"), 30, 10)),
                new Content<>("video", new VideoAttachment("https://video.example/v/1", url(dir, "thumb.png"))),
                new Content<>("poll", new Content.Poll(Arrays.asList(new Content.Poll.Subject(1, "Red", 2),
                        new Content.Poll.Subject(2, "Blue", 0)))),
                new Content<>("snippet", new Content.Snippet("https://news.example/a", "Patch notes")),
                new Content<>("sticker", "s-42"));
        // liked picks the viewer's emotion: true gives LIKE and false gives NONE. likes is passed
        // through as the count.
        return new Post(POST_NO, "Guild meetup", "alice", likes,
                new Post.Viewer(liked ? Post.Viewer.EMOTION.LIKE : Post.Viewer.EMOTION.NONE), contents);
    }

    public static Comment comment(long no, String text) {
        // The author name comes from the number, so comment(11, ...) is written by user11. The two
        // false flags are passed as they stand.
        return new Comment(no, POST_NO, "user" + no, text, false, false);
    }

    static String url(File dir, String name) {
        // Returns a file: URI string, which the photo and thumbnail contents receive in place of a
        // web address.
        return new File(dir, name).toURI().toString();
    }

    public static File png(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        // Writes a blank RGB image of exactly the given size. Upload tests read that size back,
        // for example 64x48 for a.png.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Lays the list out tall enough for every row and returns the rows. */
    public static List<View> rows(ListView list) {
        // The width is fixed at 480 px and the height at 20000 px so that the ListView, which only
        // creates children for rows that fit, builds every row of a tall post. Rows below 20000 px
        // would not be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<View> rows = new ArrayList<>();
        // With the list freshly laid out and unscrolled, child i matches adapter position i, which
        // is how callers index rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The texts a row shows, joined with " | ". */
    public static String text(View view) {
        // A view that is hidden or gone adds nothing, and neither does anything under it, so only
        // what a user would see is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView, including subclasses such as Button, ends the recursion with its own text,
        // even when that text is empty.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = text(((ViewGroup) view).getChildAt(i));
                if (!t.isEmpty()) {
                    // The separator goes only between non-empty parts. For example, children "a",
                    // "" and "b" give "a | b".
                    sb.append(sb.length() > 0 ? " | " : "").append(t);
                }
            }
        }
        return sb.toString();
    }

    /** Runs the main looper until done (background work posts there), at most about 5 s. */
    public static void drain(BooleanSupplier done) throws InterruptedException {
        // done is checked before each pass, so a condition that is already true returns at once.
        // After 500 passes of a 10 ms sleep plus an idle, the method returns without failing, and
        // the caller's assertion has to catch it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs the tasks queued on Robolectric's main looper. Without it, results
            // posted there would never reach the adapter on the test thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
