/*
 * Builds and immediately starts the moot API calls for post translation, text translation and poll
 * votes. Each call has a parser that maps the "data" field of the JSON reply to a response type.
 * setBaseUrl must be called before any request, since every URL begins with the stored base.
 */
package com.naver.plug.moot.api.request;

import com.naver.plug.moot.api.response.MootResponses;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The moot API calls. The API's base URL is a setting (setBaseUrl).
 */
public class MootRequests {
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        // Adds a trailing slash only when it is missing, so "v1" and "v1/" both become "v1/".
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    /**
     * The post's title and text contents in the device language.
     */
    public static MootRequest<MootResponses.MootTranslatePost> translatePost(int postId,
            MootRequest.Listener<MootResponses.MootTranslatePost> listener, MootRequest.ErrorListener errorListener) {
        return new MootRequest<>("GET", baseUrl + "posts/" + postId + "/translation?lang=" + language(), null,
                json -> {
                    // Expects data to hold "title" and a "contents" array; a missing key throws
                    // JSONException, which MootRequest reports as an error.
                    JSONObject data = json.getJSONObject("data");
                    JSONArray array = data.getJSONArray("contents");
                    List<String> contents = new ArrayList<>();
                    // Keeps the order of contents; an empty array gives an empty list.
                    for (int i = 0; i < array.length(); i++) {
                        contents.add(array.getString(i));
                    }
                    return new MootResponses.MootTranslatePost(data.getString("title"), contents);
                }, listener, errorListener).start();
    }

    public static MootRequest<MootResponses.MootTranslateText> translateText(String text,
            MootRequest.Listener<MootResponses.MootTranslateText> listener, MootRequest.ErrorListener errorListener) {
        // Only the text is URL-encoded. A missing "data" field gives a null translation rather
        // than an error, unlike the other two calls.
        return new MootRequest<>("GET", baseUrl + "translation?lang=" + language() + "&text=" + encode(text), null,
                json -> new MootResponses.MootTranslateText(json.optString("data", null)), listener, errorListener).start();
    }

    /**
     * Casts (vote true) or takes back a vote for one poll subject; answers the subject's vote count.
     */
    public static MootRequest<MootResponses.MootVote> vote(long postNo, long subjectNo, boolean vote,
            MootRequest.Listener<MootResponses.MootVote> listener, MootRequest.ErrorListener errorListener) {
        // Sends the form body "vote=true" or "vote=false"; the reply's data must convert to an
        // int, or the call is reported as an error.
        return new MootRequest<>("POST", baseUrl + "posts/" + postNo + "/subjects/" + subjectNo + "/vote", "vote=" + vote,
                json -> new MootResponses.MootVote(json.getInt("data")), listener, errorListener).start();
    }

    private static String language() {
        // Read again on each call, so a locale change applies to the next request.
        return Locale.getDefault().getLanguage();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception does not occur in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
