// Stand-in, in stubs/, for play-services-tasks, which these machines cannot run.
package com.google.android.gms.tasks;

import android.os.Looper;

import java.util.concurrent.ExecutionException;

/**
 * Stand-in for play-services-tasks' Tasks: the members that the project and the wearable
 * stand-in call.
 */
public final class Tasks {
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }

    /** Like the real one, it refuses to block the main thread. */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
        if (task.mException != null) {
            throw new ExecutionException(task.mException);
        }
        // This never blocks, because stub tasks are already complete; the library's await waits
        // for pending tasks.
        return task.mResult;
    }
}
