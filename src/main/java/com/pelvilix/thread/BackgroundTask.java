package com.pelvilix.thread;

import android.support.annotation.Nullable;

/**
 * A unit of work run by {@link GlobalThreadQueue#postToWork(BackgroundTask)}: doInBackground runs
 * on a worker thread, then onPostExecute gets its result on the main thread.
 *
 * @param <P> the parameter handed to doInBackground
 * @param <R> the result handed to onPostExecute
 */
public abstract class BackgroundTask<P, R> {

    @Nullable
    protected abstract R doInBackground(@Nullable P param);

    /**
     * Runs on the main thread after doInBackground. Does nothing by default.
     */
    protected void onPostExecute(@Nullable R result) {
    }
}
