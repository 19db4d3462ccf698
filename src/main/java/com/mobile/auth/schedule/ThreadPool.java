/*
 * Holds one static instance that runs work either on a two-thread scheduled executor or on the
 * main looper through a Handler. Background work goes through execute or schedule, and the future
 * that schedule returns is what cancelFuture takes. Main-thread work goes through runOnMain, and
 * removeCallbacks drops it by the same Runnable.
 */
package com.mobile.auth.schedule;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The one shared pool: background runs on a scheduled executor, main-thread runs on a Handler.
 */
public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();

    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public RunnableScheduledFuture<?> schedule(Runnable runnable, long delay) {
        // The cast holds because ScheduledThreadPoolExecutor.schedule returns its own
        // RunnableScheduledFuture tasks while decorateTask is not overridden.
        return (RunnableScheduledFuture<?>) executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public void cancelFuture(RunnableScheduledFuture<?> future) {
        // cancel(false) lets a run already under way finish, and remove drops the cancelled task
        // from the queue instead of leaving it there until its delay ends.
        future.cancel(false);
        executor.remove(future);
    }

    public void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void runOnMain(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }
}
