package com.naver.plug.core.api;

/**
 * An API error: the HTTP status (0 if none came back) and a message.
 */
public class PlugError {
    public final int code;
    public final String message;

    public PlugError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PlugError(" + code + ", " + message + ")";
    }
}
