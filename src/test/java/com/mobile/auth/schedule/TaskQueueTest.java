/*
 * Tests TaskQueue's delivery rules with requests whose callable counts its runs and, through
 * failingRuns and expiredRuns, can throw or return an expired result. Each listener records in
 * served the thread it was called on, keyed by its strategy, and the queue's idle callback counts
 * in idle. The tests cover threads per strategy, COVER replacing waiting listeners, expired
 * results, a failed run, cancelling before a run and refusing a request strategy.
 */
package com.mobile.auth.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
    /**
     * Concurrent map, because listeners write from pool threads and the main thread while the test
     * thread reads.
     */
    private final Map<ThreadStrategy, Thread> served = new ConcurrentHashMap<>();
    private final AtomicInteger calls = new AtomicInteger();
    private final AtomicInteger idle = new AtomicInteger();
    private volatile Thread callableThread;
    private volatile int expiredRuns;
    private volatile int failingRuns;

    private ResultListener<Result> listener(ThreadStrategy strategy, long timeout) {
        return new ResultListener<Result>(strategy, timeout) {
            @Override
            public void onResult(Result result) {
                served.put(strategy, Thread.currentThread());
            }
        };
    }

    /**
     * The callable's lambda serves as the Result itself, since Result has one abstract method.
     */
    private Request<Result> request(ResultListener<Result> listener, Mode mode, ThreadStrategy strategy, long delay) {
        return new Request<>(() -> {
            int run = calls.incrementAndGet();
            callableThread = Thread.currentThread();
            // Runs numbered up to failingRuns throw. For example, with failingRuns = 1 only the
            // first run fails.
            if (run <= failingRuns) {
                throw new IllegalStateException("offline");
            }
            // With expiredRuns = 1, the first run returns an expired result and every later run a
            // fresh one.
            boolean expired = run <= expiredRuns;
            return () -> expired;
        }, listener, mode, strategy, delay);
    }

    private TaskQueue<Result> queue(Request<Result> first) {
        // The first request is both given to the constructor and enqueued, so its listener is the
        // first waiting one.
        TaskQueue<Result> queue = new TaskQueue<>(first, q -> idle.incrementAndGet());
        queue.enqueue(first);
        return queue;
    }

    @Test
    public void resultReachesEachListenerOnItsThreadThenIdle() throws Exception {
        TaskQueue<Result> queue = queue(request(listener(ThreadStrategy.THREAD, 1000), Mode.LIST, ThreadStrategy.THREAD, 60000));
        queue.enqueue(request(listener(ThreadStrategy.THREAD_MAIN, 1000), Mode.LIST, ThreadStrategy.THREAD, 60000));
        queue.enqueue(request(listener(ThreadStrategy.SAME_WITH_CALLABLE, 1000), Mode.LIST, ThreadStrategy.THREAD, 60000));
        queue.schedule();
        // Up to 500 rounds of 10 ms, about 5 seconds, stopping once three listeners were served
        // and the idle callback fired.
        for (int i = 0; i < 500 && (served.size() < 3 || idle.get() == 0); i++) {
            TimeUnit.MILLISECONDS.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // THREAD must be off the main thread, THREAD_MAIN on it, and SAME_WITH_CALLABLE on
        // whichever thread ran the callable.
        assertNotEquals(Looper.getMainLooper().getThread(), served.get(ThreadStrategy.THREAD));
        assertSame(Looper.getMainLooper().getThread(), served.get(ThreadStrategy.THREAD_MAIN));
        assertSame(callableThread, served.get(ThreadStrategy.SAME_WITH_CALLABLE));
        // Exactly one idle callback once all three listeners were served, and none is left
        // waiting.
        assertEquals(1, idle.get());
        assertTrue(queue.pending.isEmpty());
    }

    @Test
    public void coverLeavesOnlyTheNewestListener() {
        TaskQueue<Result> queue = queue(request(listener(ThreadStrategy.THREAD, 1000), Mode.LIST, ThreadStrategy.THREAD, 0));
        queue.enqueue(request(listener(ThreadStrategy.THREAD, 1000), Mode.LIST, ThreadStrategy.THREAD, 0));
        Request<Result> cover = request(listener(ThreadStrategy.THREAD, 1000), Mode.COVER, ThreadStrategy.THREAD, 0);
        queue.enqueue(cover);
        // The two LIST requests appended their listeners, and the COVER request replaced the whole
        // waiting list with its own one.
        assertEquals(List.of(cover.getListener()), queue.pending);
    }

    @Test
    public void expiredResultServesListenersPastTheirTimeoutAndRunsAgainForTheRest() throws Exception {
        expiredRuns = 1;
        ResultListener<Result> patient = listener(ThreadStrategy.THREAD_MAIN, 60000);
        // This listener has a 0 ms timeout, while patient has 60000 ms, so after the sleep only
        // this one is past its timeout.
        TaskQueue<Result> queue = queue(request(listener(ThreadStrategy.SAME_WITH_CALLABLE, 0), Mode.LIST, ThreadStrategy.THREAD_MAIN, 60000));
        queue.enqueue(request(patient, Mode.LIST, ThreadStrategy.THREAD_MAIN, 60000));
        TimeUnit.MILLISECONDS.sleep(5);
        queue.schedule();
        // Robolectric's runOneTask runs the next queued main-thread task, advancing the clock if
        // needed, so the 60 s delay does not pass in real time. Here that task is the first,
        // expired run.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(List.of(ThreadStrategy.SAME_WITH_CALLABLE), List.copyOf(served.keySet()));
        // The expired result reached only the SAME_WITH_CALLABLE listener, patient still waits,
        // and no idle callback has fired.
        assertEquals(List.of(patient), queue.pending);
        assertEquals(0, idle.get());
        // The listener still within its timeout waits for the fresh result of a new run.
        shadowOf(Looper.getMainLooper()).idle();
        // The second, fresh run served patient too, and then the queue went idle.
        assertEquals(2, served.size());
        assertEquals(1, idle.get());
    }

    @Test
    public void failedRunLetsTheNextRequestRunForAll() {
        // The first run throws, so its listener gets nothing from it.
        failingRuns = 1;
        TaskQueue<Result> queue = queue(request(listener(ThreadStrategy.THREAD_MAIN, 1000), Mode.LIST, ThreadStrategy.THREAD_MAIN, 60000));
        queue.schedule();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.get());
        queue.enqueue(request(listener(ThreadStrategy.SAME_WITH_CALLABLE, 1000), Mode.LIST, ThreadStrategy.THREAD_MAIN, 60000));
        queue.schedule();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the listener left over from the failed run and the new one got the second run's
        // result, followed by a single idle callback.
        assertEquals(2, served.size());
        assertEquals(1, idle.get());
    }

    @Test
    public void cancelTaskStopsRunsThatHaveNotHappened() throws Exception {
        TaskQueue<Result> onMain = queue(request(listener(ThreadStrategy.THREAD_MAIN, 1000), Mode.LIST, ThreadStrategy.THREAD_MAIN, 100));
        onMain.schedule();
        // Cancelled before its 100 ms delay, so even after the looper clock moves one second the
        // callable never runs.
        onMain.cancelTask();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, calls.get());

        TaskQueue<Result> onPool = queue(request(listener(ThreadStrategy.THREAD, 1000), Mode.LIST, ThreadStrategy.THREAD, 500));
        onPool.schedule();
        // Waits up to about 400 ms for a call; after cancelTask and a further 800 ms, the test
        // expects exactly one call in all.
        for (int i = 0; i < 40 && calls.get() == 0; i++) {
            TimeUnit.MILLISECONDS.sleep(10);
        }
        onPool.cancelTask();
        TimeUnit.MILLISECONDS.sleep(800);
        assertEquals(1, calls.get());
    }

    @Test(expected = IllegalArgumentException.class)
    public void scheduleRefusesSameWithCallableRequest() {
        // The request itself asks for SAME_WITH_CALLABLE, and the test expects schedule to throw
        // IllegalArgumentException.
        queue(request(listener(ThreadStrategy.THREAD, 1000), Mode.LIST, ThreadStrategy.SAME_WITH_CALLABLE, 0)).schedule();
    }
}
