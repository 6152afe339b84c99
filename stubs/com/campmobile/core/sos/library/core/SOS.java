// Stand-in for the campmobile SOS upload library (called members only).
package com.campmobile.core.sos.library.core;

import com.campmobile.core.sos.library.task.PerceivableFutureTask;

import java.util.List;
import java.util.Map;

public class SOS {

    /**
     * Cancels every upload request of every file.
     */
    public static void cancelUploadRequestsLists(Map<Integer, List<PerceivableFutureTask>> requests) {
        for (List<PerceivableFutureTask> list : requests.values()) {
            for (PerceivableFutureTask task : list) {
                task.cancel(true);
            }
        }
    }
}
