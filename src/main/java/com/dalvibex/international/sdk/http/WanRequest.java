/*
 * Sends SDK HTTP requests on a worker thread and reports the results on the main thread. post
 * turns a parameter map into a JSON body and can append a signature to the URL, pay sends a ready
 * JSON string, and get sends no body; all three end in postURL. postURL attaches stored cookies,
 * reads the whole response, saves any returned cookies, then reads a JSON envelope whose "errno"
 * selects success (1), token expiry (2) or a server error. Callbacks go through one main-looper
 * Handler in the order start, success or error, then end, for every request that reaches the
 * worker.
 */
package com.dalvibex.international.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.DesTool;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 网络请求Http
 */
public class WanRequest {

    /**
     * Bound to the main looper, so every callback runs on the UI thread no matter which thread
     * posts it.
     */
    private Handler handler;

    private static final String REQUEST_POST = "POST";
    private static final String REQUEST_GET = "GET";

    private WanRequest() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shared by every caller, so all requests use the same Handler.
     */
    private static WanRequest instance;


    /**
     * The lock is only taken while instance is still null, so later calls return it without
     * synchronizing.
     */
    public static WanRequest getInstance() {
        if (instance == null) {
            synchronized (WanRequest.class) {
                if (instance == null) {
                    instance = new WanRequest();
                }
            }
        }
        return instance;
    }

    /**
     * A null params map, or one that serializes to nothing, becomes the body "", and the signature
     * is then computed over "".
     */
    public void post(Activity context, String url, Map<String, Object> params, boolean isSign, HttpCallback callback) {
        if (TextUtils.isEmpty(url)) {
            onError(callback, "请求地址为空");
            return;
        }
        String objData = null;
        if (params != null) {
            objData = JsonUtils.mapToJsonString(params);
        }
        if (TextUtils.isEmpty(objData)) {
            objData = "";
        }
        if (isSign) {
            // The signature is appended raw, so the URL must end with a parameter name such as
            // "sign=" for the signature to become its value, as Api.URL_SDK_INIT does.
            url += DesTool.getSign(objData);
        }

        postURL(context, url, objData, REQUEST_POST, callback);
    }

    /**
     * The JSON string is sent unchanged and unsigned; an empty URL is only caught inside postURL.
     */
    public void pay(Context context, String url, String json, HttpCallback callback) {
        postURL(context, url, json, REQUEST_POST, callback);
    }

    /**
     * With a null callback nothing is sent and only a log line is written, unlike post, which
     * still sends.
     */
    public void get(Activity context, String url, HttpCallback callback) {
        if (callback == null) {
            LogUtil.i("请求支付回调为空！");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            onError(callback, "请求地址为空");
            return;
        }
        postURL(context, url, "", REQUEST_GET, callback);
    }

    /**
     * An empty URL gets onStart and onError but no onEnd, because the method returns before the
     * worker runs.
     */
    private void postURL(final Context context, final String url, final String json, final String requestMethod, final HttpCallback callback) {
        onStart(callback);
        // Only "POST" writes a body; any other method string leaves the connection at its default,
        // GET.
        final boolean isPost = REQUEST_POST.equals(requestMethod);
        if (TextUtils.isEmpty(url)) {
            onError(callback, "url is null");
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    URL mUrl = new URL(url);
                    // instrument() returns Object, so the result is cast back to HttpURLConnection.
                    HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(mUrl.openConnection());
                    // HttpURLConnection already defaults to GET, so the method is only set for
                    // POST.
                    if (isPost) {
                        httpURLConnection.setRequestMethod(requestMethod);
                    }
                    httpURLConnection.setRequestProperty("Charset", "UTF-8");
                    // The 15000 ms limit applies to opening the connection only.
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setDoOutput(isPost);
                    httpURLConnection.setUseCaches(false);

                    //cookie
                    String cookie = CookieUtil.getCookie(context, url);
                    // Sending the stored cookies lets a session set by one response carry over
                    // into later calls to the same host.
                    httpURLConnection.setRequestProperty("Cookie", cookie);

                    if (isPost) {
                        OutputStream outputStream = httpURLConnection.getOutputStream();
                        outputStream.write(json.getBytes());
                        outputStream.flush();
                        outputStream.close();
                    }

                    // For HTTP error statuses getInputStream throws, so those responses end in the
                    // catch as a "local error" and not as a server error.
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), StandardCharsets.UTF_8), 8192);
                    StringBuilder resultBuffer = new StringBuilder("");
                    String tempLine;
                    // readLine drops line breaks, so a multi-line body is joined into one string
                    // before it is parsed as JSON.
                    while ((tempLine = br.readLine()) != null) {
                        resultBuffer.append(tempLine);
                    }
                    br.close();

                    //保存cookie
                    CookieUtil.setCookie(context, httpURLConnection);

                    String data = resultBuffer.toString();
                    if (TextUtils.isEmpty(data)) {
                        onError(callback, "data is null");
                    } else {
                        JSONObject response = new JSONObject(data);
                        // getInt throws when "errno" is missing or not a number, which also ends
                        // in the catch.
                        int errorCode = response.getInt("errno");
                        if (errorCode == 1) {
                            // getString turns a non-string value into its JSON text, so an object
                            // or array payload reaches the callback as a JSON string.
                            String payload = response.getString("data");
                            if (TextUtils.isEmpty(payload)) {
                                LogUtil.e("data is null");
                                onError(callback, "data is null");
                                // The return below skips the onEnd at the bottom, so this path
                                // posts onEnd itself.
                                onEnd(callback);
                                return;
                            }
                            Object json = new JSONTokener(payload).nextValue();
                            // 空数组按空对象返回
                            if (json instanceof JSONArray) {
                                JSONArray jsonArray = (JSONArray) json;
                                // For example, a payload of "[]" becomes "{}", while "[1]" is
                                // passed on unchanged.
                                if (jsonArray.length() == 0)
                                    payload = "{}";
                            }

                            onSuccess(callback, payload);
                        } else if (errorCode == 2) {
                            onError(callback, "token invaild");
                            // The error callback is posted first; the token-expiry handling
                            // follows on the main thread after a delay.
                            loginInVail();
                        } else {
                            // For example, {"errno":5,"msg":"bad"} gives "server error 5,bad"; a
                            // missing "msg" throws before onError, so only the catch reports it.
                            String errorInfo = "server error " + errorCode + "," +
                                    response.getString("msg");
                            onError(callback, errorInfo);
                        }
                    }
                } catch (Exception e) {
                    // The message may read "local error:null" when the exception has no message.
                    onError(callback, "local error:" + e.getMessage());
                }
                // Reached after success, server errors and caught exceptions, so each of these
                // ends with exactly one onEnd.
                onEnd(callback);
            }
        };
        // postURL returns at once; all the network work runs on the shared pool.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
    }

    //token失效
    private void loginInVail() {
        // After 2000 ms shows a toast from a string resource looked up by name and calls
        // setTokenInVail on LoginImpl.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLong(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_tips_login_in_vail")));
                LoginImpl.getInstance().setTokenInVail();
            }
        }, 2000);

    }

    /**
     * Posted from the calling thread before the worker is queued, so onHttpStart reaches the main
     * queue before any later callback.
     */
    private void onStart(final HttpCallback callBack) {
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpStart();
                }
            });
        }
    }

    private void onSuccess(final HttpCallback callBack, final String data) {
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpSuccess(data);
                }
            });
        }
    }

    /**
     * Like the other wrappers, it does nothing when the callback is null, so a request can be sent
     * without listening for its result.
     */
    private void onError(final HttpCallback callBack, final String msg) {
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpError(msg);
                }
            });
        }
    }

    private void onEnd(final HttpCallback callBack) {
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpEnd();
                }
            });
        }
    }
}
