package com.mobile.auth.schedule;

import java.util.concurrent.Callable;

/**
 * Computes a request's result; get() runs call() for callers that take no checked exception.
 */
public interface RequestCallable<T> extends Callable<T> {
    default T get() {
        try {
            return call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
