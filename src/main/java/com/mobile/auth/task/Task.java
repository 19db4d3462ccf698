package com.mobile.auth.task;

/**
 * A unit of work for a TaskExecutor.
 */
public interface Task extends Runnable {
}
