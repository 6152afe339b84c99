/*
 * Gathers the outcome of a multi-file SOS upload and turns it into one result map for a subclass.
 * The library calls onCreation for each file, and the task lists it passes are kept so that
 * cancel() can stop them all later. Progress callbacks go straight to the progress listener. Each
 * success stores the file's Result and transfer info, measures the image once, and counts
 * remainingCount down from the number of paths. When that count reaches zero, onFileUploadComplete
 * builds one message per file and hands the map to deliverResults. Each failure callback calls
 * deliverError on its own, so a batch can report more than one error.
 */
package com.naver.plug.moot.sos.upload;

import android.graphics.Point;

import com.campmobile.core.sos.library.core.SOS;
import com.campmobile.core.sos.library.export.FileListUploadListener;
import com.campmobile.core.sos.library.model.FileDataTransferInfo;
import com.campmobile.core.sos.library.model.Result;
import com.campmobile.core.sos.library.task.PerceivableFutureTask;
import com.naver.plug.moot.model.sos.SosError;
import com.naver.plug.moot.model.sos.SosFileResultMessage;
import com.naver.plug.moot.sos.support.ImageSizeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SosUploadListener extends FileListUploadListener {
    /**
     * Holds the measured size per file index; it is filled in onFileUploadSuccess and read when
     * the messages are built.
     */
    Map<Integer, Point> imageSizes = new HashMap<>();
    final ArrayList<String> filePaths;
    AtomicBoolean cancelled = new AtomicBoolean(false);
    HashMap<Integer, List<PerceivableFutureTask>> futureTasks;
    Map<Integer, Result> results;
    Map<Integer, FileDataTransferInfo> transferInfos;
    /**
     * Starts at the number of paths and goes down only on a success callback, so the batch
     * completes after that many successes. Failures never reach zero here.
     */
    AtomicInteger remainingCount;
    UploadProgressListener progressListener;

    public SosUploadListener(ArrayList<String> paths, UploadProgressListener progressListener) {
        filePaths = paths;
        this.progressListener = progressListener;
        // With three paths, the third onFileUploadSuccess drops the count from 1 to 0 and triggers
        // onFileUploadComplete.
        remainingCount = new AtomicInteger(paths.size());
        futureTasks = new HashMap<>();
        results = new HashMap<>(paths.size());
        transferInfos = new HashMap<>(paths.size());
    }

    public void onPreparationFailure(int fileIndex, Exception exception) {
        deliverError(new SosError(exception.getMessage()));
    }

    public void onCreationFailure(int fileIndex, Exception exception) {
        deliverError(new SosError(exception.getMessage()));
    }

    public void onFileUploadFailure(int fileIndex, String requestId,
                                    Exception exception) {
        deliverError(new SosError(exception.getMessage()));
    }

    public void onPreCheckError(Exception exception) {
        deliverError(new SosError(exception.getMessage()));
    }

    @Override
    public void onCreation(int fileIndex,
                           List<PerceivableFutureTask> requestList) {
        super.onCreation(fileIndex, requestList);
        // The task list is recorded per file index so that cancel() can pass the whole map to SOS.
        // A file whose tasks were never created here cannot be cancelled through it.
        futureTasks.put(fileIndex, requestList);
    }

    @Override
    public void onFileUploadProgress(int fileIndex, int progress,
                                     int totalProgress,
                                     FileDataTransferInfo fileDataTransferInfo) {
        super.onFileUploadProgress(fileIndex, progress, totalProgress,
                fileDataTransferInfo);
        progressListener.onProgress(fileIndex, progress, totalProgress);
    }

    @Override
    public void onFileUploadSuccess(int fileIndex, Result result,
                                    FileDataTransferInfo fileDataTransferInfo) {
        results.put(fileIndex, result);
        transferInfos.put(fileIndex, fileDataTransferInfo);

        // Each index is measured at most once; a null path leaves no entry, so its message gets no
        // width or height.
        if (imageSizes.get(fileIndex) == null) {
            String path = filePaths.get(fileIndex);
            if (path != null) {
                imageSizes.put(fileIndex, ImageSizeUtil.getImageSize(path));
            }
        }

        // The "<= 0" test also fires if extra success callbacks push the count below zero. The
        // batch completes before super.onFileUploadSuccess runs for the last file.
        if (remainingCount.decrementAndGet() <= 0) {
            onFileUploadComplete(results, transferInfos);
        }
        super.onFileUploadSuccess(fileIndex, result, fileDataTransferInfo);
    }

    public void onFileUploadComplete(Map<Integer, Result> resultMap,
                                     Map<Integer, FileDataTransferInfo> fileDataTransferInfoMap) {
        Map<Integer, SosFileResultMessage> responses = new HashMap<>();

        // Only indexes that reported success are in resultMap, so the output has one message per
        // successful file, keyed by the same index.
        for (Integer key : resultMap.keySet()) {
            Result result = resultMap.get(key);
            SosFileResultMessage message = new SosFileResultMessage(result.getId(), result.getUrl());
            // A file with no path has no size to report.
            Point size = imageSizes.get(key);
            if (size != null) {
                message.setWidth(size.x);
                message.setHeight(size.y);
            }
            responses.put(key, message);
        }

        deliverResults(responses);
    }

    public abstract void deliverResults(Map<Integer, SosFileResultMessage> results);

    public abstract void deliverError(SosError error);

    /**
     * The flag is set before the SOS cancel call, so isCancelled() already reads true while the
     * tasks are being stopped.
     */
    public void cancel() {
        cancelled.set(true);
        SOS.cancelUploadRequestsLists(futureTasks);
    }

    public boolean isCancelled() {
        return cancelled.get();
    }
}
