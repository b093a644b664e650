/*
 * Runs loadInBackground on the AsyncTask thread pool, posts the outcome to the main thread and
 * caches it. Restarting the loader redelivers the cached value instead of loading again.
 */
package com.renvezo.radiobox.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;

/**
 * One-shot loader: loadInBackground runs on a worker thread and its result, null included, is
 * delivered on the main thread and kept until the loader is reset.
 */
public abstract class BaseLoader extends Loader<Object> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Object result;
    /**
     * Separate from result, so a null result still counts as loaded.
     */
    private boolean loaded;
    private int generation;

    public BaseLoader(Context context) {
        super(context);
    }

    public Context getAppContext() {
        return getContext();
    }

    protected abstract Object loadInBackground();

    @Override
    protected void onStartLoading() {
        if (loaded)
            deliverResult(result);
        else
            forceLoad();
    }

    @Override
    protected void onForceLoad() {
        // Each run records its number, and a later run or a reset bumps generation; for example,
        // run 1's result arriving after run 2 began is discarded.
        final int run = ++generation;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final Object data = loadInBackground();
            handler.post(() -> {
                // A reset or a newer run makes this result stale.
                if (run != generation || isReset())
                    return;
                result = data;
                loaded = true;
                deliverResult(data);
            });
        });
    }

    @Override
    protected void onReset() {
        // Bumping it here also discards any run still in flight.
        generation++;
        result = null;
        loaded = false;
    }
}
