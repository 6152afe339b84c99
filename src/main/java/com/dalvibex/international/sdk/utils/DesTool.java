package com.dalvibex.international.sdk.utils;

import com.dalvibex.international.sdk.config.ConfigUtil;

import java.security.MessageDigest;

/**
 * Request sign: lower-case hex MD5 of the request body followed by the WanConfig "channelKey".
 * The body is hashed as the same bytes WanRequest sends (String.getBytes()).
 */
public class DesTool {

    public static String getSign(String data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((data + ConfigUtil.instance().getChannelKey()).getBytes());
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02x", b & 0xff));
            }
            return sign.toString();
        } catch (Exception e) {
            LogUtil.e("sign error:" + e.getMessage());
            return "";
        }
    }
}
