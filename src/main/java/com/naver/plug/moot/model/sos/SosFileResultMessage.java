package com.naver.plug.moot.model.sos;

/**
 * An uploaded file: its id and URL on the upload server, and the image's pixel size.
 */
public class SosFileResultMessage {
    public final String id;
    public final String url;
    private int width;
    private int height;

    public SosFileResultMessage(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
