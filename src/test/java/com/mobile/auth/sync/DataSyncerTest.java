/*
 * Checks DataSyncer against MemorySource, with a writer chosen per test. The tests cover page
 * sizes and commit order, a refused page reported through onSaveFailed, the enable and config
 * conditions, a second startSync during a run, and an empty source. sync() starts a run and waits
 * with finish() on the shared TaskExecutor. written and failed are copy-on-write lists because the
 * writer and onSaveFailed run on the executor's thread while the test reads them.
 */
package com.mobile.auth.sync;

import static com.mobile.auth.sync.DataSyncerExample.finish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mobile.auth.model.SyncConfig;
import com.mobile.auth.sync.DataSyncerExample.Item;
import com.mobile.auth.sync.DataSyncerExample.MemorySource;
import com.mobile.auth.task.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DataSyncerTest {
    private final TaskExecutor executor = new TaskExecutor();
    private final MemorySource source = new MemorySource();
    private final List<List<Item>> written = new CopyOnWriteArrayList<>();
    private final List<List<Item>> failed = new CopyOnWriteArrayList<>();

    private DataSyncer<Item> syncer(BatchWriter<Item> writer) {
        return new DataSyncer<Item>(RuntimeEnvironment.getApplication(), writer, source, executor) {
            @Override
            protected void onSaveFailed(List<Item> entities) {
                failed.add(entities);
            }
        };
    }

    /**
     * Records the page and accepts it; used as the writer wherever every page should go through.
     */
    private boolean take(List<Item> page) {
        written.add(page);
        return true;
    }

    private void sync(DataSyncer<Item> syncer) throws InterruptedException {
        syncer.startSync();
        finish(executor);
    }

    @Test
    public void pendingRecordsGoOverInPagesOf20CommittedAfterWrite() throws Exception {
        source.add(1, 45);
        sync(syncer(page -> {
            // Nothing of a page is committed before the writer takes it.
            assertTrue(page.stream().allMatch(record -> source.pending.containsKey(record.id)));
            return take(page);
        }));
        // 45 records in pages of 20 give 20, 20 and 5, and the last record of the third page is id
        // 45.
        assertEquals(List.of(20, 20, 5), written.stream().map(List::size).toList());
        assertEquals(45L, written.get(2).get(4).getId());
        assertTrue(source.pending.isEmpty());
    }

    @Test
    public void pageRefusedTwiceGoesToOnSaveFailedUncommitted() throws Exception {
        source.add(1, 25);
        // The writer refuses any page starting at id 1, so the page 1 to 20 always fails, while
        // the page 21 to 25 is written.
        sync(syncer(page -> page.get(0).getId() != 1 && take(page)));
        assertEquals(1, failed.size());
        assertEquals(20, failed.get(0).size());
        // The 20 refused records stay pending, since a failed page is not committed; only 21 to 25
        // were removed.
        assertEquals(20, source.pending.size());
        assertEquals(List.of(5), written.stream().map(List::size).toList());
    }

    @Test
    public void conditionsStopSyncingAndTurningThemOnResumes() throws Exception {
        source.add(1, 5);
        DataSyncer<Item> syncer = syncer(this::take);
        // setEnabled(false) alone blocks the first sync. After it is turned back on, a config with
        // syncing off still makes isReady() false.
        syncer.setEnabled(false);
        sync(syncer);
        syncer.setEnabled(true);
        syncer.updateConfig(new SyncConfig(false));
        assertFalse(syncer.isReady());
        sync(syncer);
        assertTrue(written.isEmpty());

        // With the config switched on as well, the five records go over as one page.
        syncer.updateConfig(new SyncConfig(true));
        sync(syncer);
        assertEquals(1, written.size());
    }

    @Test
    public void startSyncWhileRunningStartsNoSecond() throws Exception {
        source.add(1, 5);
        CountDownLatch writing = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        DataSyncer<Item> syncer = syncer(page -> {
            writing.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                return false;
            }
            return take(page);
        });
        syncer.startSync();
        // Waits until the writer is inside the first page, so the next startSync comes during the
        // run.
        writing.await();
        // A second run would also take records added now.
        source.add(6, 10);
        syncer.startSync();
        release.countDown();
        finish(executor);
        // One page and 5 records still pending: ids 6 to 10 were not taken, so the second call
        // started no run.
        assertEquals(1, written.size());
        assertEquals(5, source.pending.size());
    }

    @Test
    public void emptySourceWritesNothingAndTheNextSyncRuns() throws Exception {
        DataSyncer<Item> syncer = syncer(this::take);
        // An empty source gives no write, and the test expects the next sync to write ids 1 to 3
        // as one page.
        sync(syncer);
        assertTrue(written.isEmpty());
        source.add(1, 3);
        sync(syncer);
        assertEquals(1, written.size());
    }
}
