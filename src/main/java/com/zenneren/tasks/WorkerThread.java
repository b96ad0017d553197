package com.zenneren.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's async task. onWorkInBackground runs on a small shared pool; its result then reaches
 * onWorkFinished on the main thread, or onWorkCancelled when cancel was called first. Exactly one
 * of the two is called per execute.
 */
public abstract class WorkerThread<T> {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "WorkerThread-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private volatile boolean cancelled;
    private final AtomicBoolean delivered = new AtomicBoolean(false);
    private Future<?> future;

    public WorkerThread(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract T onWorkInBackground();

    protected void onWorkFinished(T result) {
    }

    protected void onWorkCancelled(T result) {
    }

    public void execute() {
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = onWorkInBackground();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
                deliver(result);
            }
        });
    }

    /**
     * Marks the task cancelled. A task that has not finished reports onWorkCancelled at once (with
     * a null result) and its later result is dropped; mayInterruptIfRunning interrupts its thread.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (future != null && future.cancel(mayInterruptIfRunning)) {
            deliver(null);
            return true;
        }
        return false;
    }

    private void deliver(final T result) {
        if (!delivered.compareAndSet(false, true)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    onWorkCancelled(result);
                } else {
                    onWorkFinished(result);
                }
            }
        });
    }
}
