/*
 * Receives progress for the file at fileIndex along with the total progress.
 */
package com.naver.plug.moot.sos.upload;

public interface UploadProgressListener {
    void onProgress(int fileIndex, int progress, int totalProgress);
}
