package com.dalvibex.international.sdk.floatview;

import com.dalvibex.international.sdk.utils.JsonUtils;

/**
 * One entry of the float menu: its type, icon, message time and the page it opens.
 */
public class FloatMenu {
    private final String type;
    private final String img;
    private final String time;
    private final String url;

    public FloatMenu(String json) {
        type = JsonUtils.getStringValue(json, "type");
        img = JsonUtils.getStringValue(json, "img");
        time = JsonUtils.getStringValue(json, "time");
        url = JsonUtils.getStringValue(json, "url");
    }

    public String getType() {
        return type;
    }

    public String getImg() {
        return img;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }
}
