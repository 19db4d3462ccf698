/*
 * Collects the result listeners of one request and hands them a single result once the request's
 * callable has produced it. Callers add listeners with enqueue, then schedule starts a run that
 * calls the callable on a pool thread or the main thread and passes the result to dispatch.
 * dispatch gives the result to each listener on the thread its strategy asks for. When the result
 * is expired, listeners whose own timeout has not run out stay queued, and a new run is scheduled
 * for them after the shortest remaining time. The task field marks a run as in flight, and the
 * idle callback fires once the queue empties.
 */
package com.mobile.auth.schedule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RunnableScheduledFuture;

public class TaskQueue<T extends Result> {

    /**
     * 请求内容
     */
    private Request<T> request;

    /**
     * 等待消费的任务队列
     */
    List<ResultListener<T>> pending;

    /**
     * 无任务时调用
     */
    private IdleCallback idleCallback;

    /**
     * Run in flight: schedule does nothing while this is set, and cancelTask stops it and sets it
     * back to null.
     */
    private CancelableTask task;

    /**
     * Called by dispatch with this queue when delivery leaves no listener pending.
     */
    public static interface IdleCallback {
        void onEmpty(TaskQueue queue);
    }

    public TaskQueue(Request<T> request, IdleCallback idleCallback) {
        this.request = request;
        this.pending = new ArrayList<>();
        this.idleCallback = idleCallback;
    }

    /**
     * 取消任务
     */
    void cancelTask() {
        // 线程池中的任务该如何停止？
        if (task != null) {
            // Cancelling sets the task's flag, so a run already inside the callable still skips
            // dispatch; clearing the field lets schedule build a new task.
            task.cancel();
            task = null;
        }
    }

    void setDelay(long timeout) {
        if (request != null) {
            request.setDelay(timeout);
        }
    }

    void setRequest(Request<T> request) {
        this.request = request;
    }

    /**
     * Synchronized with enqueue, so no listener is added while the list is walked; an empty list
     * makes the call do nothing, not even reach the idle callback.
     */
    synchronized void dispatch(T result) {
        if (pending.size() > 0) {
            List<ResultListener<T>> sameThreadListeners = new ArrayList<>(pending.size());
            // Stays 0 until a listener is found still waiting; for example, listeners with 2000 ms
            // and 500 ms left give 500, which becomes the delay of the next run.
            long minTimeout = 0;
            Iterator<ResultListener<T>> iterator = pending.iterator();
            while (iterator.hasNext()) {
                final ResultListener<T> pendingListener = iterator.next();
                // Timeouts are checked only for an expired result. A listener still within its
                // timeout is skipped, and because continue bypasses remove, it stays pending for
                // a fresh result; minTimeout is the shortest time any of them has left.
                if (result.isExpired()) {
                    long waitingTime = System.currentTimeMillis() - pendingListener.getTime();
                    if (waitingTime < pendingListener.getTimeout()) {
                        long leftTime = pendingListener.getTimeout() - waitingTime;
                        if (minTimeout == 0 || minTimeout > leftTime) {
                            minTimeout = leftTime;
                        }
                        continue;
                    }
                }

                switch (pendingListener.getStrategy()) {
                    case THREAD:
                        // 保证在子线程
                        ThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                pendingListener.onResult(result);
                            }
                        });
                        break;
                    case THREAD_MAIN:
                        // 保证在主线程
                        ThreadPool.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                pendingListener.onResult(result);
                            }
                        });
                        break;
                    case SAME_WITH_CALLABLE:
                        // Collected instead of called at once, so these run after the loop on the
                        // thread that called dispatch, while this queue's lock is still held.
                        sameThreadListeners.add(pendingListener);
                        break;
                }
                // Reached only for listeners that were handed the result; removing through the
                // iterator keeps the walk valid.
                iterator.remove();
            }

            for (ResultListener<T> listener : sameThreadListeners) {
                listener.onResult(result);
            }
            sameThreadListeners.clear();

            // Listeners that are left over trigger a fresh run in place of the finished one. An
            // emptied queue notifies the idle callback.
            if (!pending.isEmpty()) {
                // The old task is cancelled first because schedule returns at once while one is
                // still set.
                cancelTask();
                setDelay(minTimeout);
                schedule();
            } else {
                if (this.idleCallback != null) {
                    this.idleCallback.onEmpty(this);
                }
            }
        }
    }

    public Request<T> getRequest() {
        return request;
    }

    synchronized void enqueue(Request<T> request) {
        // Expire time is now plus the request's delay, e.g. a 3000 ms delay at time T expires at
        // T+3000.
        request.getListener().setExpireTime(request.getDelay() + System.currentTimeMillis());
        // LIST queues behind the listeners already waiting; COVER drops them so only the newest
        // listener gets the result.
        switch (request.getMode()) {
            case LIST:
                this.pending.add(request.getListener());
                break;
            case COVER:
                this.pending.clear();
                this.pending.add(request.getListener());
                break;
        }
        if (this.pending.isEmpty()) {
            this.pending.add(request.getListener());
        }
    }

    /**
     * The task runs once right away and the command is also posted after the request's delay, with
     * the delayed future kept on the task so cancel can stop it; any strategy other than THREAD or
     * THREAD_MAIN throws IllegalArgumentException.
     */
    void schedule() {
        if (task == null) {
            Runnable command = new Runnable() {
                @Override
                public void run() {
                    T result = request.getCallable().get();
                    dispatch(result);
                }
            };
            task = new CancelableTask(command);
            switch (request.getStrategy()) {
                case THREAD:
                    ThreadPool.getInstance().execute(task);
                    RunnableScheduledFuture<?> future = ThreadPool.getInstance().schedule(command,
                            request.getDelay());
                    task.setFuture(future);
                    break;
                case THREAD_MAIN:
                    ThreadPool.getInstance().runOnMain(task);
                    ThreadPool.getInstance().runOnMain(command, request.getDelay());
                    break;
                default:
                    throw new IllegalArgumentException("Request Callable ThreadStrategy Illegal");
            }
        }
    }

    class CancelableTask implements Runnable {

        /**
         * Volatile because cancel and run are called on different threads.
         */
        private volatile boolean cancelled = false;
        private Runnable runnable = null;
        private RunnableScheduledFuture<?> future = null;

        public CancelableTask(Runnable runnable) {
            this.runnable = runnable;
        }

        public synchronized void cancel() {
            if (runnable != null) {
                ThreadPool.getInstance().removeCallbacks(runnable);
            }
            if (future != null) {
                ThreadPool.getInstance().cancelFuture(future);
            }
            this.cancelled = true;
        }

        public void setFuture(RunnableScheduledFuture<?> future) {
            this.future = future;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            try {
                T result = request.getCallable().call();
                // Checked again after the call, so a cancel during the call suppresses dispatch.
                // Exceptions from the call are printed, nothing is dispatched, and the task is
                // released so that the next schedule starts a new run for the pending listeners.
                if (!cancelled) {
                    dispatch(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                cancelTask();
            }
        }
    }
}
