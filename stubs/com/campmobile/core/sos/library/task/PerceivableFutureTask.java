// Stand-in for the campmobile SOS upload library (called members only).
package com.campmobile.core.sos.library.task;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * One upload request.
 */
public class PerceivableFutureTask extends FutureTask<Object> {

    public PerceivableFutureTask(Callable<Object> callable) {
        super(callable);
    }
}
