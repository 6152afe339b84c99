package com.dalvibex.international.sdk.callback;

/**
 * Result of a WanRequest; every method runs on the main thread.
 */
public abstract class HttpCallback {

    public void onHttpStart() {
    }

    public abstract void onHttpSuccess(String data);

    public abstract void onHttpError(String msg);

    public void onHttpEnd() {
    }
}
