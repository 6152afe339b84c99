/*
 * Reports a role event: the type is put into the role map, the map is saved as JSON in SpUtil, and
 * then it is sent to the server, whose reply is only logged.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;

import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

/**
 * Role reports: kept locally (web pages and purchase checks read them) and sent to the server.
 */
public class RoleImpl {
    /**
     * Values the game passes as type to WanGame.setRoleInfo.
     */
    public static final int TYPE_ROLE_CREATE = 1;
    public static final int TYPE_ROLE_ENTER = 2;
    public static final int TYPE_ROLE_LEVEL_UP = 3;

    public static void setRoleInfo(Activity activity, final int type, RoleInfo roleInfo) {
        // Written into the caller's own RoleInfo map, so that object keeps this type after the
        // call.
        roleInfo.getJson().put("type", type);
        // Saved before the request, so the local copy holds the latest report even when sending
        // fails.
        SpUtil.setRoleInfo(JsonUtils.mapToJsonString(roleInfo.getJson()));
        WanRequestHelper.upRoleInfo(activity, roleInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                LogUtil.i("role info (" + type + ") reported");
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.e("role info (" + type + ") error: " + msg);
            }
        });
    }
}
