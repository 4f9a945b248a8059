// Stand-in, in stubs/, for play-services-tasks, which these machines cannot run.
package com.google.android.gms.tasks;

/**
 * Stand-in for play-services-tasks' Task: the tasks of the wearable stand-in are complete when
 * they are handed out, with a result or an exception.
 */
public class Task<TResult> {
    final TResult mResult;
    final Exception mException;

    /**
     * The task is always complete, unlike the library's, which may be pending.
     */
    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }
}
