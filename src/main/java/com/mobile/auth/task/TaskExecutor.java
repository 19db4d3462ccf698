package com.mobile.auth.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on a background thread of its own.
 */
public class TaskExecutor {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void execute(Task task) {
        worker.execute(task);
    }
}
