// Stand-in for the campmobile SOS upload library (called members only).
package com.campmobile.core.sos.library.model;

/**
 * An uploaded file's id and URL.
 */
public class Result {
    private final String id;
    private final String url;

    public Result(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
