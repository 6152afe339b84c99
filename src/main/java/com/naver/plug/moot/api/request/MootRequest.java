/*
 * Runs one HTTP call on a new thread and delivers the outcome on the main thread. start opens the
 * connection, writes the form body if one is set, requires status 200, reads the reply as UTF-8
 * JSON and hands it to the parser. Any exception along the way, including one thrown by the
 * parser, becomes a PlugError. Exactly one of the two listeners is then called on the main looper.
 */
package com.naver.plug.moot.api.request;

import android.os.Handler;
import android.os.Looper;

import com.naver.plug.core.api.PlugError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One moot API call: sent on a background thread, its result posted to the main thread.
 */
public class MootRequest<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(PlugError error);
    }

    /**
     * Turns the whole reply object into the response type; an exception thrown here is reported as
     * an error instead of a response.
     */
    interface Parser<T> {
        T parse(JSONObject json) throws Exception;
    }

    private final String method;
    private final String url;
    private final String body;
    private final Parser<T> parser;
    private final Listener<T> listener;
    private final ErrorListener errorListener;

    /**
     * Package-private, so calls are built within this package, as MootRequests does.
     */
    MootRequest(String method, String url, String body, Parser<T> parser, Listener<T> listener, ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.parser = parser;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    MootRequest<T> start() {
        // Created on the calling thread but bound to the main looper, so the callbacks run on the
        // UI thread whichever thread calls start.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                T response = null;
                PlugError error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    // A null body sends no output and no Content-Type. A body is written as UTF-8
                    // before the status is read.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // Any status other than 200, even another 2xx, counts as a failure.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    response = parser.parse(new JSONObject(read(conn.getInputStream())));
                } catch (Exception e) {
                    error = new PlugError();
                }
                final T result = response;
                final PlugError failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The branch depends on failure alone, so a parser that returns null still
                        // delivers a null response.
                        if (failure == null) {
                            listener.onResponse(result);
                        } else {
                            errorListener.onErrorResponse(failure);
                        }
                    }
                });
            }
        }).start();
        // Returns before the call finishes; the listeners are the only way to receive the result.
        return this;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream is = in) {
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        // Decodes the collected bytes as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }
}
