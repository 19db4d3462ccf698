package com.mobile.auth.schedule;

/**
 * One request: what computes the result, who waits for it, how it joins the queue, and on which
 * thread and after what delay it runs.
 */
public class Request<T extends Result> {
    private final RequestCallable<T> callable;
    private final ResultListener<T> listener;
    private final Mode mode;
    private final ThreadStrategy strategy;
    private long delay;

    public Request(RequestCallable<T> callable, ResultListener<T> listener, Mode mode, ThreadStrategy strategy,
                   long delay) {
        this.callable = callable;
        this.listener = listener;
        this.mode = mode;
        this.strategy = strategy;
        this.delay = delay;
    }

    public RequestCallable<T> getCallable() {
        return callable;
    }

    public ResultListener<T> getListener() {
        return listener;
    }

    public Mode getMode() {
        return mode;
    }

    public ThreadStrategy getStrategy() {
        return strategy;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
