/*
 * Base for a party waiting on a result: it keeps the thread strategy for its callback, a timeout
 * and its creation time in epoch milliseconds, and subclasses supply onResult.
 */
package com.mobile.auth.schedule;

/**
 * Waits for a request's result, on the thread its strategy names.
 */
public abstract class ResultListener<T> {
    private final ThreadStrategy strategy;
    private final long timeout;
    /**
     * Taken when the listener is constructed, not when it is enqueued.
     */
    private final long time = System.currentTimeMillis();
    private long expireTime;

    public ResultListener(ThreadStrategy strategy, long timeout) {
        this.strategy = strategy;
        this.timeout = timeout;
    }

    public abstract void onResult(T result);

    public ThreadStrategy getStrategy() {
        return strategy;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getTime() {
        return time;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
