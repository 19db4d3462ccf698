/*
 * Runs a DataSyncer through two syncs over MemorySource, whose sorted map gives query its id order
 * and whose commit removes records. The writer prints every page and accepts it. The first
 * startSync works on records 1 to 45. Then ten more are added and syncing is turned off before a
 * second startSync, and the printed pending counts show what each pass left. Because startSync
 * hands its work to the TaskExecutor, finish() is what waits for it.
 */
package com.mobile.auth.sync;

import android.content.Context;

import com.mobile.auth.model.SyncRecord;
import com.mobile.auth.repository.Repository;
import com.mobile.auth.source.DataSource;
import com.mobile.auth.task.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

/**
 * Syncs a few dozen records, then turns syncing off: mvn -q test -Dtest=DataSyncerExample
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncerExample {
    static class Item implements SyncRecord {
        final long id;

        Item(long id) {
            this.id = id;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public String toString() {
            return String.valueOf(id);
        }
    }

    /** Records in memory; a committed record is no longer pending. */
    static class MemorySource implements DataSource<Item, Repository<Item>> {
        /**
         * A skip-list map keeps ids sorted and can be read and changed from the executor's thread
         * and the test thread.
         */
        final ConcurrentSkipListMap<Long, Item> pending = new ConcurrentSkipListMap<>();

        void add(long fromId, long toId) {
            for (long id = fromId; id <= toId; id++) {
                pending.put(id, new Item(id));
            }
        }

        @Override
        public boolean hasPending() {
            return !pending.isEmpty();
        }

        @Override
        public long maxId() {
            // lastKey throws NoSuchElementException on an empty map, so this may only be called
            // while hasPending() is true.
            return pending.lastKey();
        }

        @Override
        public List<Item> query(long startId, long maxId, int limit) {
            // tailMap includes startId itself. For example, query(21, 45, 20) over ids 1 to 45
            // gives ids 21 to 40.
            return pending.tailMap(startId).values().stream()
                    .filter(record -> record.id <= maxId).limit(limit).collect(Collectors.toList());
        }

        @Override
        public void commit(List<Item> records) {
            System.out.println("committed " + records);
            records.forEach(record -> pending.remove(record.getId()));
        }
    }

    static class PrintingSyncer extends DataSyncer<Item> {
        PrintingSyncer(Context context, BatchWriter<Item> store, MemorySource source, TaskExecutor executor) {
            super(context, store, source, executor);
        }

        @Override
        protected void onSaveFailed(List<Item> entities) {
            System.out.println("save failed " + entities);
        }
    }

    /** Waits until the executor has run the sync and the page task that it queued. */
    static void finish(TaskExecutor executor) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The single worker runs tasks in order. The outer task starts only after everything
        // queued before it, and it then queues the inner one behind any task queued in the
        // meantime.
        executor.execute(() -> executor.execute(done::countDown));
        done.await();
    }

    @Test
    public void run() throws Exception {
        TaskExecutor executor = new TaskExecutor();
        MemorySource source = new MemorySource();
        // 45 records, so the first sync has more than one page to write.
        source.add(1, 45);
        PrintingSyncer syncer = new PrintingSyncer(RuntimeEnvironment.getApplication(), page -> {
            System.out.println("writer took " + page);
            return true;
        }, source, executor);
        syncer.startSync();
        finish(executor);
        System.out.println("pending after sync: " + source.pending.size());

        source.add(46, 55);
        // Turned off while ids 46 to 55 are pending; the second pending count shows whether they
        // were synced.
        syncer.setEnabled(false);
        System.out.println("setEnabled(false), ready: " + syncer.isReady());
        syncer.startSync();
        finish(executor);
        System.out.println("pending after second sync: " + source.pending.size());
    }
}
