package com.lanririo.guimi.video.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small background task with callbacks on the main thread, in the shape of android.os.AsyncTask:
 * onPreExecute runs on the calling thread inside execute(), doInBackground on a pooled background
 * thread, onProgressUpdate (for each publishProgress) and onPostExecute on the main thread, in that
 * order. Tasks run in parallel; each instance runs once.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask #" + THREAD_COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private boolean started;
    private volatile boolean cancelled;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Stops callbacks: onPostExecute is replaced by onCancelled and progress is no longer shown.
     * A running doInBackground is not interrupted.
     */
    public final void cancel() {
        cancelled = true;
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        synchronized (this) {
            if (started) {
                throw new IllegalStateException("Cannot execute task: the task has already been executed");
            }
            started = true;
        }
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    if (!cancelled) {
                        result = doInBackground(params);
                    }
                } finally {
                    final Result finalResult = result;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (cancelled) {
                                onCancelled(finalResult);
                            } else {
                                onPostExecute(finalResult);
                            }
                        }
                    });
                }
            }
        });
        return this;
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (cancelled) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    onProgressUpdate(values);
                }
            }
        });
    }
}
