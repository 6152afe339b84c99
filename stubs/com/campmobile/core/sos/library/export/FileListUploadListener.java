// Stand-in for the campmobile SOS upload library (called members only).
package com.campmobile.core.sos.library.export;

import com.campmobile.core.sos.library.model.FileDataTransferInfo;
import com.campmobile.core.sos.library.model.Result;
import com.campmobile.core.sos.library.task.PerceivableFutureTask;

import java.util.List;

/**
 * What the library reports while it uploads a list of files.
 */
public abstract class FileListUploadListener {

    public void onCreation(int fileIndex, List<PerceivableFutureTask> requestList) {
    }

    public void onFileUploadProgress(int fileIndex, int progress, int totalProgress, FileDataTransferInfo info) {
    }

    public void onFileUploadSuccess(int fileIndex, Result result, FileDataTransferInfo info) {
    }

    public abstract void onPreparationFailure(int fileIndex, Exception exception);

    public abstract void onCreationFailure(int fileIndex, Exception exception);

    public abstract void onFileUploadFailure(int fileIndex, String requestId, Exception exception);

    public abstract void onPreCheckError(Exception exception);
}
