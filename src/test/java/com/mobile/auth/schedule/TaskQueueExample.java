/*
 * Feeds one computation to three listeners, one for each ThreadStrategy. All three requests are
 * queued with Mode.LIST before schedule(), so their listeners wait together. The latch counts
 * three listener calls plus the idle callback. The main looper is drained by hand because
 * Robolectric runs posted main-thread work only when told to.
 */
package com.mobile.auth.schedule;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One request, three listeners: mvn -q test -Dtest=TaskQueueExample
 */
@RunWith(RobolectricTestRunner.class)
public class TaskQueueExample {
    static class Sum implements Result {
        final long value;

        Sum(long value) {
            this.value = value;
        }

        @Override
        public boolean isExpired() {
            return false;
        }
    }

    @Test
    public void run() throws Exception {
        CountDownLatch done = new CountDownLatch(4);
        RequestCallable<Sum> callable = () -> {
            long sum = 0;
            for (int i = 1; i <= 100; i++) {
                sum += i;
            }
            System.out.println("request computed 1 + ... + 100 on " + Thread.currentThread().getName());
            return new Sum(sum);
        };
        TaskQueue<Sum> queue = new TaskQueue<>(null, q -> {
            System.out.println("idle callback: no listener left");
            done.countDown();
        });
        for (ThreadStrategy strategy : ThreadStrategy.values()) {
            Request<Sum> request = new Request<>(callable, new ResultListener<Sum>(strategy, 1000) {
                @Override
                public void onResult(Sum result) {
                    System.out.println(strategy + " listener got " + result.value + " on " + Thread.currentThread().getName());
                    done.countDown();
                }
            }, Mode.LIST, ThreadStrategy.THREAD, 500);
            queue.setRequest(request);
            queue.enqueue(request);
        }
        queue.schedule();
        // Polls the latch every 10 ms and idles the main looper in between, which is when the
        // THREAD_MAIN listener gets its call.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
