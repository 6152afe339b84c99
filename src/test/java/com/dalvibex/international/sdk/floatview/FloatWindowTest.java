/*
 * Robolectric tests of the floating icon a logged-in player sees. The fixture server serves images
 * under /v4/img/, and each icon or menu view in the game activity carries its image URL as its
 * tag, so views are found and checked by URL. The first test follows the icon from login, through
 * the file cache and the menu, to the user web page, then to logout. The second test checks that
 * the server's flag can hide the icon, and that building a FloatInfo with a new left image deletes
 * the cached file of the old one.
 */
package com.dalvibex.international.sdk.floatview;

import static com.dalvibex.international.sdk.WanFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.bean.FloatInfo;
import com.dalvibex.international.sdk.image.ImageLoader;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private String img;

    @Before
    public void setUp() throws Exception {
        // Expected tags are full URLs, so they depend on the base URL of the server started for
        // this test.
        img = start().baseUrl() + "/v4/img/";
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * Searches the whole decor view by tag; it returns null while no view with that URL is shown.
     */
    private static ImageView view(Activity game, String tag) {
        return game.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void loginShowsIconMenuOpensPageLogoutHides() throws Exception {
        server.floatMenus.remove("service");
        Activity game = game();
        WanGame.getInstance().login(game);
        playLogin(game, "{\"type\":\"quick\"}");
        // An unread menu message: the msg logo, loaded into the file cache from the server.
        String msg = img + "logo_left_msg.png";
        // The null check comes before getDrawable so that polling before the icon exists returns
        // false instead of throwing.
        assertTrue(waitFor(() -> view(game, msg) != null && view(game, msg).getDrawable() != null));
        assertTrue(ImageLoader.getInstance().getLocalCache().getFile(msg).exists());
        ImageView logo = view(game, msg);
        // Opening the menu swaps the icon's image for the close image, and its tag changes with
        // it.
        logo.performClick();
        assertEquals(img + "close_left.png", logo.getTag());
        view(game, img + "menu_user.png").performClick();
        // After a menu entry is picked, the tag is the plain logo rather than the msg logo, so the
        // unread mark is gone.
        assertEquals(img + "logo_left.png", logo.getTag());

        WebActivity page = next(game, WebActivity.class);
        WebView web = page.findViewById(ResourceUtil.getResId("wan_webView"));
        // The user page URL carries page=user and the SDK token stored at login.
        assertEquals(server.baseUrl() + "/v4/home/index?page=user&token=" + SpUtil.getSdkToken(),
                shadowOf(web).getLastLoadedUrl());
        page(page, "closeFloatWindow", "{}");
        assertTrue(waitFor(page::isFinishing));

        WanGame.getInstance().logout(game);
        assertTrue(waitFor(() -> view(game, img + "logo_left.png") == null));
    }

    @Test
    public void noIconWithoutFlagChangedImageDropsFile() throws Exception {
        server.showFloat = false;
        Activity game = game();
        WanGame.getInstance().login(game);
        playLogin(game, "{\"type\":\"quick\"}");
        waitFor(() -> true);
        assertNull(view(game, img + "logo_left_msg.png"));

        // The %s becomes the image name, for example "a" gives a left_img of img + "a.png".
        String logo = "{\"logo\":{\"left_img\":\"" + img + "%s.png\"}}";
        File cached = ImageLoader.getInstance().getLocalCache().getFile(img + "a.png");
        new FloatInfo(String.format(logo, "a"));
        // mkdirs returns false when the directory already exists, so this also asserts that the
        // earlier FloatInfo did not create the cache directory.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        // The JSON has only a logo and no show flag, so isShowFloat is false; the same image name
        // leaves the cached file in place.
        assertFalse(new FloatInfo(String.format(logo, "a")).isShowFloat());
        assertTrue(cached.exists());
        // A different left image ("b") removes the file cached for "a".
        new FloatInfo(String.format(logo, "b"));
        assertFalse(cached.exists());
    }
}
