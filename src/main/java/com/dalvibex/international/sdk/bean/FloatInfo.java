/*
 * Turns a JSON description of a floating widget into logo images, close-button images and a menu
 * list, and decides whether the widget and its close control can be shown. The constructor pulls
 * the "logo", "close" and "menu" sections and hands each one to a setter. Every image URL those
 * setters find goes through addImgUrl, which collects it in allImgList and records it in SpUtil
 * under a per-role key. When the stored URL for that key has changed, addImgUrl also deletes the
 * locally cached image. Menu parsing also sets a shared float-message flag in SpUtil when SpUtil
 * reports a message for some menu entry.
 */
package com.dalvibex.international.sdk.bean;

import android.text.TextUtils;

import com.dalvibex.international.sdk.floatview.FloatMenu;
import com.dalvibex.international.sdk.image.ImageLoader;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatInfo {

    private List<String> allImgList;
    private List<FloatMenu> menuList;
    private String logoLeft;
    private String logoLeftMsg;
    private String logoRight;
    private String logoRightMsg;
    private String closeLeft;
    private String closeRight;
    private String bgColor;

    public FloatInfo(String data) {
        // With empty input every field stays null, including both lists, so isShowFloat returns
        // false and both list getters return null.
        if (TextUtils.isEmpty(data)) return;
        // The list is created before the setters run because addImgUrl appends to it; the setters
        // run logo, then close, then menu, which is the order URLs appear in the list.
        allImgList = new ArrayList<>();
        String logo = JsonUtils.getStringValue(data, "logo");
        String menu = JsonUtils.getStringValue(data, "menu");
        String close = JsonUtils.getStringValue(data, "close");
        setLogo(logo);
        setClose(close);
        setMenuList(menu);
    }

    public String getLogoLeft() {
        return logoLeft;
    }

    public String getLogoLeftMsg() {
        return logoLeftMsg;
    }

    public String getLogoRight() {
        return logoRight;
    }

    public String getLogoRightMsg() {
        return logoRightMsg;
    }

    public String getCloseLeft() {
        return closeLeft;
    }

    public String getCloseRight() {
        return closeRight;
    }

    public String getBgColor() {
        return bgColor;
    }

    public List<String> getAllImgList() {
        return allImgList;
    }

    public List<FloatMenu> getMenuList() {
        return menuList;
    }

    /***
     * 是否显示悬浮窗
     */
    public boolean isShowFloat() {
        // The widget needs at least one menu entry and all four logo images; bgColor is not
        // checked, and each failing case logs which part is missing.
        if (menuList == null || menuList.size() == 0) {
            LogUtil.e("float menuList is null or size is 0");
            return false;
        }
        if (TextUtils.isEmpty(logoLeft)) {
            LogUtil.e("float logoLeft is empty");
            return false;
        }
        if (TextUtils.isEmpty(logoLeftMsg)) {
            LogUtil.e("float logoLeftMsg is empty");
            return false;
        }
        if (TextUtils.isEmpty(logoRight)) {
            LogUtil.e("float logoRight is empty");
            return false;
        }
        if (TextUtils.isEmpty(logoRightMsg)) {
            LogUtil.e("float logoRightMsg is empty");
            return false;
        }
        return true;
    }

    public boolean isShowClose() {
        // Both close images must be present; one alone hides the close control.
        if (TextUtils.isEmpty(closeLeft)) {
            return false;
        }
        if (TextUtils.isEmpty(closeRight)) {
            return false;
        }
        return true;
    }

    private void setLogo(String logo) {
        if (TextUtils.isEmpty(logo)) return;
        bgColor = JsonUtils.getStringValue(logo, "bg_color");
        logoLeft = JsonUtils.getStringValue(logo, "left_img");
        logoLeftMsg = JsonUtils.getStringValue(logo, "left_msg_img");
        logoRight = JsonUtils.getStringValue(logo, "right_img");
        logoRightMsg = JsonUtils.getStringValue(logo, "right_msg_img");
        addImgUrl("left_img", logoLeft);
        addImgUrl("left_msg_img", logoLeftMsg);
        addImgUrl("right_img", logoRight);
        addImgUrl("right_msg_img", logoRightMsg);
    }

    private void setClose(String close) {
        if (TextUtils.isEmpty(close)) return;
        closeLeft = JsonUtils.getStringValue(close, "left_img");
        closeRight = JsonUtils.getStringValue(close, "right_img");
        // Close images are stored under their own keys so they do not overwrite the logo's
        // left_img and right_img entries in SpUtil.
        addImgUrl("left_close_img", closeLeft);
        addImgUrl("right_close_img", closeRight);
    }

    private void setMenuList(String menu) {
        if (menuList == null) {
            menuList = new ArrayList<>();
        }
        try {
            boolean hasMsg = false;
            // A null or malformed menu string throws here and is caught below, leaving menuList
            // empty rather than null.
            JSONArray jsonArray = new JSONArray(menu);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // The entry is added before its type, img and time are read, so an entry missing
                // one of those keys stays in the list but ends the loop, dropping every entry
                // after it.
                menuList.add(new FloatMenu(jsonObject.toString()));

                String type = jsonObject.getString("type");
                String url = jsonObject.getString("img");
                String time = jsonObject.getString("time");
                // hasMsg makes setFloatMsg(true) run at most once per parse; nothing here sets the
                // flag back to false.
                if (!hasMsg && SpUtil.hasFloatMenuMsg(type, time)) {
                    hasMsg = true;
                    SpUtil.setFloatMsg(true);
                }
                // Menu images are keyed by their type, so two entries sharing a type share one
                // SpUtil slot and the later URL wins.
                addImgUrl(type, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addImgUrl(String key, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) return;
        allImgList.add(url);
        // An empty stored value means the key has not been seen before, so nothing is deleted.
        String oldUrl = (String) SpUtil.get(key, "");
        // Drop the cached image when the resource for this key has changed
        if (!TextUtils.isEmpty(oldUrl) && !oldUrl.equals(url)) {
            // For example, if left_img held A and the new URL is B, A's cached file is removed and
            // B is stored; receiving A again leaves the cache alone.
            ImageLoader.getInstance().getLocalCache().deleteCache(oldUrl);
        }
        SpUtil.put(key, url);
    }
}
