/*
 * Robolectric tests for ArticleDetailAdapter, which turns one board post and its comments into
 * ListView rows. Each test calls open to publish a fixture post on a local MootApiServer, build
 * the adapter in article or comments mode, attach it to a ListView and bind the post; comments are
 * then added with a total count. Rows are read back as text through MootFixture, and clicks go to
 * real child views. The Screen stub counts the adapter's callbacks (progress, hidden, more
 * requests, unsupported clicks), and the server records each request, so network work is checked
 * by draining until a counter changes.
 */
package com.naver.plug.moot;

import static com.naver.plug.moot.MootFixture.comment;
import static com.naver.plug.moot.MootFixture.drain;
import static com.naver.plug.moot.MootFixture.png;
import static com.naver.plug.moot.MootFixture.rows;
import static com.naver.plug.moot.MootFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.SdkResources;
import com.naver.plug.moot.api.MootApiServer;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.ArticleDetailAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailAdapterTest {
    /**
     * Text a comment row shows once its writer deleted it.
     */
    private static final String DELETED = "This comment was deleted by its writer.";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stub passed to the adapter; open sets its adapter field, and its counters record callbacks.
     */
    private final MootFixture.Screen screen = new MootFixture.Screen();
    private MootApiServer server;
    private ListView list;
    private ArticleDetailAdapter adapter;

    @Before
    public void setUp() throws Exception {
        server = new MootApiServer();
        // Points Moot requests at the local server, so translations and votes in these tests reach
        // it.
        MootRequests.setBaseUrl(server.getBaseUrl());
        SdkResources.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * liked and likes set the post's like state, e.g. liked with 3 likes shows "♥ 3" in the like
     * row.
     */
    private void open(boolean commentsMode, boolean liked, int likes) {
        Post post = MootFixture.post(tmp.getRoot(), liked, likes);
        server.putPost(post);
        adapter = screen.adapter = new ArticleDetailAdapter(app, screen, commentsMode);
        list = new ListView(app);
        list.setAdapter(adapter);
        adapter.bindPost(new MootResponses.MootBoardPostResponse(post));
    }

    /**
     * total is the full comment count, which the header compares with the loaded rows, e.g. total
     * 4 with 2 loaded shows "View 2 more comments".
     */
    private void comments(int total, Comment... comments) {
        adapter.appendComments(new MootResponses.MootBoardPostCommentsResponse(Arrays.asList(comments)), total);
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Each row yields one string; the expected lists show its parts joined by " | ".
        for (View row : rows(list)) {
            texts.add(text(row));
        }
        return texts;
    }

    private String row(int position) {
        return text(rows(list).get(position));
    }

    private void click(int position, int id) {
        rows(list).get(position).findViewById(id).performClick();
    }

    /**
     * Types and texts line up by index: type 1 rows hold text, type 2 rows images, index 6 (type
     * 3) is the video, then 11 the vote, 12 the link, 13 the unsupported part, 4 the like count
     * and 10 a final empty row.
     */
    @Test
    public void bindPostShowsEveryRowTypeAndRowClicks() throws Exception {
        for (String name : new String[]{"photo.png", "giphy.png", "meme.png", "thumb.png"}) {
            png(tmp.getRoot(), name, 40, 30);
        }
        open(false, true, 3);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        assertEquals(Arrays.asList(0, 1, 2, 1, 2, 2, 3, 11, 12, 13, 4, 10), types);
        assertEquals(Arrays.asList("Guild meetup | alice", "hello moot", "", "second line", "", "", "", "Red (2) | Blue (0)",
                "Patch notes | https://news.example/a", "This content cannot be shown in this version.", "\u2665 3", ""), texts());
        List<View> rows = rows(list);
        // Rows 2, 4, 5 and 6 load an image; each must decode at the 40-pixel width the fixture
        // PNGs were written with.
        for (int i : new int[]{2, 4, 5, 6}) {
            ImageView image = rows.get(i).findViewById(R.id.image);
            drain(() -> image.getDrawable() != null);
            assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }
        rows.get(6).performClick();
        assertEquals("https://video.example/v/1", shadowOf(app).getNextStartedActivity().getDataString());
        rows.get(8).performClick();
        assertEquals("https://news.example/a", shadowOf(app).getNextStartedActivity().getDataString());
        // The unsupported part starts nothing; its click reaches the screen's counter.
        rows.get(9).performClick();
        assertEquals(1, screen.unsupportedClicks);
    }

    /**
     * With the header at 11, total 4 with 2 loaded offers 2 more; the next batch c1, c2 is
     * inserted above c3 and c4, after which the header loses its more link.
     */
    @Test
    public void commentsModeInsertsUnderHeaderAndCountsTheRest() {
        open(true, false, 0);
        comments(4, comment(3, "c3"), comment(4, "c4"));
        List<String> texts = texts();
        assertEquals(Arrays.asList("Comments | View 2 more comments", "user3 | c3 | Translate", "user4 | c4 | Translate", ""),
                texts.subList(11, 15));
        click(11, R.id.comments_more);
        assertEquals(1, screen.moreRequests);

        comments(4, comment(1, "c1"), comment(2, "c2"));
        assertEquals(Arrays.asList("Comments", "user1 | c1 | Translate", "user2 | c2 | Translate", "user3 | c3 | Translate"),
                texts().subList(11, 15));
        // The header divider stays visible while the divider of the last comment row, c4 at index
        // 15, is hidden.
        assertEquals(View.VISIBLE, rows(list).get(11).findViewById(R.id.comments_header_divider).getVisibility());
        assertEquals(View.GONE, rows(list).get(15).findViewById(R.id.comment_divider).getVisibility());
    }

    /**
     * Comments follow the like row; bob's comment shows the deleted text and eve's the
     * administrator-removed text.
     */
    @Test
    public void articleModeAppendsCommentsAfterThePost() {
        open(false, false, 0);
        comments(3, comment(1, "c1"), new Comment(2, 7, "bob", "x", true, false), new Comment(3, 7, "eve", "y", false, true));
        assertEquals(Arrays.asList("\u2661 0", "user1 | c1 | Translate", DELETED,
                "This comment was removed by an administrator.", ""), texts().subList(10, 15));
    }

    /**
     * The first translation shows progress once and hides it after the reply; toggles then switch
     * text without another request. With the server stopped, the progress is still hidden and the
     * row stays untranslated.
     */
    @Test
    public void commentTranslationShowsLoadingThenToggles() throws Exception {
        open(true, false, 0);
        comments(2, comment(1, "nice post"), comment(2, "gg"));
        click(12, R.id.translate);
        assertEquals(1, screen.progress);
        drain(() -> screen.hidden == 1);
        assertEquals("user1 | [en] NICE POST | Show original", row(12));
        click(12, R.id.translate);
        assertEquals("user1 | nice post | Translate", row(12));
        click(12, R.id.translate);
        assertEquals("user1 | [en] NICE POST | Show original", row(12));
        assertEquals(1, server.requests.size());

        server.stop();
        click(13, R.id.translate);
        drain(() -> screen.hidden == 2);
        assertEquals(2, screen.progress);
        assertEquals("user2 | gg | Translate", row(13));
    }

    /**
     * translatePost fetches once with GET /posts/7/translation; the second call shows the original
     * and the third the stored translation, equal to the first translated texts.
     */
    @Test
    public void postTranslationAppliesThenTogglesWithoutAnotherRequest() throws Exception {
        open(false, false, 0);
        adapter.translatePost((int) MootFixture.POST_NO);
        drain(() -> adapter.getListBuilder().isShowingTranslation());
        List<String> texts = texts();
        assertEquals(Arrays.asList("[en] GUILD MEETUP | alice", "[en] HELLO MOOT", "", "[en] SECOND LINE"), texts.subList(0, 4));
        adapter.translatePost((int) MootFixture.POST_NO);
        assertEquals(Arrays.asList("Guild meetup | alice", "hello moot"), texts().subList(0, 2));
        adapter.translatePost((int) MootFixture.POST_NO);
        assertEquals(texts, texts());
        assertEquals(Arrays.asList("GET /posts/7/translation"), server.requests);
    }

    /**
     * setLiked(false) at 0 likes keeps the count at 0 instead of -1; liking again shows 1.
     */
    @Test
    public void likeAndUnlikeNeverGoBelowZero() {
        open(false, true, 1);
        assertEquals("\u2665 1", row(10));
        adapter.setLiked(false);
        assertEquals("\u2661 0", row(10));
        adapter.setLiked(false);
        assertEquals("\u2661 0", row(10));
        adapter.setLiked(true);
        assertEquals("\u2665 1", row(10));
    }

    /**
     * Child 1 of the vote row is the Blue checkbox; a click checks it and shows 1 at once, a
     * second click returns it to 0, and each sends a POST to the same endpoint whose server count
     * goes 1 then 0.
     */
    @Test
    public void voteToggleCountsAndSendsTheVote() throws Exception {
        open(false, false, 0);
        ((ViewGroup) rows(list).get(7)).getChildAt(1).performClick();
        CheckBox blue = (CheckBox) ((ViewGroup) rows(list).get(7)).getChildAt(1);
        assertEquals("Blue (1)", blue.getText().toString());
        assertTrue(blue.isChecked());
        drain(() -> screen.hidden == 1);
        assertEquals(1, server.getVoteCount(7, 2));

        ((ViewGroup) rows(list).get(7)).getChildAt(1).performClick();
        drain(() -> screen.hidden == 2);
        assertEquals("Red (2) | Blue (0)", row(7));
        assertEquals(0, server.getVoteCount(7, 2));
        assertEquals(Arrays.asList("POST /posts/7/subjects/2/vote", "POST /posts/7/subjects/2/vote"), server.requests);
    }

    /**
     * Deleting the only comment turns its row into the deleted text, followed by "No comments
     * yet.".
     */
    @Test
    public void deletedCommentBecomesTheDeletedRowAndCountsDrop() {
        open(true, false, 0);
        Comment only = comment(1, "first!");
        comments(1, only);
        adapter.onCommentDeleted(only);
        assertEquals(Arrays.asList("Comments", DELETED, "No comments yet."), texts().subList(11, 14));
    }

    /**
     * An update replaces the comment text and returns the row to its untranslated state with the
     * Translate button.
     */
    @Test
    public void updatedCommentReplacesTheRowAndItsTranslation() throws Exception {
        open(true, false, 0);
        comments(1, comment(1, "helo"));
        click(12, R.id.translate);
        drain(() -> screen.hidden == 1);
        adapter.onCommentUpdated(comment(1, "hello"));
        assertEquals("user1 | hello | Translate", row(12));
    }

    /**
     * In comments mode, clearing leaves twelve rows with type 10 at index 11, and a new batch
     * brings the more link back; in article mode the adapter then has a single item.
     */
    @Test
    public void clearCommentsLeavesThePost() {
        open(true, false, 0);
        comments(2, comment(1, "a"), comment(2, "b"));
        adapter.clearComments();
        adapter.refresh();
        assertEquals(12, rows(list).size());
        assertEquals(10, adapter.getItemViewType(11));
        comments(4, comment(1, "a"), comment(2, "b"));
        assertEquals("Comments | View 2 more comments", row(11));

        open(false, false, 0);
        comments(1, comment(1, "a"));
        adapter.clearComments();
        adapter.refresh();
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void refreshVisibleImagesReloadsThem() throws Exception {
        png(tmp.getRoot(), "photo.png", 40, 30);
        open(false, false, 0);
        ImageView image = rows(list).get(2).findViewById(R.id.image);
        drain(() -> image.getDrawable() != null);
        // The PNG is rewritten at 80x60 under the same name; refreshVisibleImages over the visible
        // range reloads it, so the view ends at the new size.
        png(tmp.getRoot(), "photo.png", 80, 60);
        adapter.refreshVisibleImages(list, list.getFirstVisiblePosition(), list.getLastVisiblePosition());
        drain(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 80);
        assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }
}
