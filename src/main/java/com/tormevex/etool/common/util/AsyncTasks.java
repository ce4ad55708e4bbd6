/*
 * Starts a task on the shared thread pool, so tasks can run in parallel rather than one after
 * another.
 */
package com.tormevex.etool.common.util;

import android.os.AsyncTask;

public class AsyncTasks {

    @SafeVarargs
    public static <P> void safeExecuteOnExecutor(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
