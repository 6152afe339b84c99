/*
 * Shows a float icon on the game activity when the server's float config asks for it. show fetches
 * the config, and attach rebuilds the views, first removing any earlier icon, then adds them over
 * the activity's content. Tapping the logo toggles a menu bar whose icons open their pages in
 * WebActivity. Read state lives in SpUtil: tapping an entry marks it read, refreshMsg recomputes
 * the shared message flag, and showLogo chooses the logo image from that flag. remove detaches the
 * views and is called on logout and when the activity is destroyed.
 */
package com.dalvibex.international.sdk.floatview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvibex.international.sdk.bean.FloatInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.image.ImageLoader;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

/**
 * The float icon on the game activity: a logo at the left edge that opens a row of menu icons,
 * each opening its page in WebActivity.
 */
public class FloatWindow {
    private static FloatWindow instance;
    private LinearLayout root;
    private ImageView logo;
    private LinearLayout menuBar;
    /**
     * Config of the icon currently built; refreshMsg and showLogo read its menu list and images.
     */
    private FloatInfo floatInfo;

    public static FloatWindow getInstance() {
        if (instance == null) {
            synchronized (FloatWindow.class) {
                if (instance == null) {
                    instance = new FloatWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the server for the float config and shows the icon when it is complete.
     */
    public void show(final Activity activity) {
        // Nothing changes on error or when isShowFloat is false, and an icon already shown stays
        // as it is.
        WanRequestHelper.getFloatIcon(activity, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                FloatInfo info = new FloatInfo(data);
                if (info.isShowFloat()) {
                    attach(activity, info);
                }
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.e("float icon error: " + msg);
            }
        });
    }

    private void attach(final Activity activity, FloatInfo info) {
        // Removing first keeps a single icon on screen when show succeeds again, for example after
        // a second login.
        remove();
        floatInfo = info;
        // 48 dp converted to pixels: at density 2.0 this gives 96 px, the size of the logo and of
        // every menu icon.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        root = new LinearLayout(activity);
        logo = new ImageView(activity);
        root.addView(logo, new LinearLayout.LayoutParams(size, size));
        menuBar = new LinearLayout(activity);
        // The menu starts hidden; only a tap on the logo shows it.
        menuBar.setVisibility(View.GONE);
        // A colour string that parseColor rejects makes it throw; the value is logged and the bar
        // keeps no background colour.
        try {
            menuBar.setBackgroundColor(Color.parseColor(info.getBgColor()));
        } catch (Exception e) {
            LogUtil.e("float bg_color: " + info.getBgColor());
        }
        for (final FloatMenu menu : info.getMenuList()) {
            ImageView item = new ImageView(activity);
            ImageLoader.getInstance().display(item, menu.getImg());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks this entry read at its message time before the flag is recomputed, so
                    // the logo drops the message image once nothing is unread.
                    SpUtil.setFloatMenuRead(menu.getType(), menu.getTime());
                    menuBar.setVisibility(View.GONE);
                    refreshMsg();
                    WebActivity.openWebFloatView(activity, menu.getUrl());
                }
            });
            menuBar.addView(item, new LinearLayout.LayoutParams(size, size));
        }
        root.addView(menuBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the bar, then refreshes the logo so it switches between the close image
                // and the normal image.
                menuBar.setVisibility(menuBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                showLogo();
            }
        });
        // Sets the first logo image from the stored read state before the views are shown.
        refreshMsg();
        // Added over the activity's content at the left edge, centred vertically.
        activity.addContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    // The message flag stays set while any menu entry has an unread message.
    private void refreshMsg() {
        boolean hasMsg = false;
        for (FloatMenu menu : floatInfo.getMenuList()) {
            // |= still checks every entry; for example, three entries with one unread give true.
            hasMsg |= SpUtil.hasFloatMenuMsg(menu.getType(), menu.getTime());
        }
        SpUtil.setFloatMsg(hasMsg);
        showLogo();
    }

    // While the menu is open the logo shows the close image (if any), else the msg or plain logo.
    private void showLogo() {
        // For example, a closed menu with an unread entry shows the message logo, and an open menu
        // without a close image falls back to the same choice.
        boolean open = menuBar.getVisibility() == View.VISIBLE;
        ImageLoader.getInstance().display(logo, open && floatInfo.isShowClose() ? floatInfo.getCloseLeft()
                : SpUtil.isFloatMsg() ? floatInfo.getLogoLeftMsg() : floatInfo.getLogoLeft());
    }

    public void remove() {
        // Does nothing while no icon is attached, when root is null or has no parent.
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        // The views are dropped so that the next attach builds new ones for the activity it is
        // given.
        root = null;
        menuBar = null;
    }
}
