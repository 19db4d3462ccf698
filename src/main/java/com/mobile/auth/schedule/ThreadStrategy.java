package com.mobile.auth.schedule;

/**
 * The thread a request runs on, or a listener is called on.
 */
public enum ThreadStrategy {
    THREAD,
    THREAD_MAIN,
    SAME_WITH_CALLABLE
}
