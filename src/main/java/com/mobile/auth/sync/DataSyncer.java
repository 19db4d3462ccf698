/*
 * Copies pending records from a data source into a batch writer, page by page, only while every
 * registered condition allows it. Conditions sit in a map keyed by class, so the config manager
 * and the on/off toggle each replace their own earlier entry. startSync runs a check task and, if
 * records are pending, a second task that pages through them. Each page goes to saveBatch, which
 * retries once and commits saved records back to the source.
 */
package com.mobile.auth.sync;

import android.content.Context;

import com.mobile.auth.condition.Condition;
import com.mobile.auth.condition.ConfigManager;
import com.mobile.auth.condition.Toggle;
import com.mobile.auth.model.SyncConfig;
import com.mobile.auth.model.SyncRecord;
import com.mobile.auth.repository.Repository;
import com.mobile.auth.source.DataSource;
import com.mobile.auth.task.Task;
import com.mobile.auth.task.TaskExecutor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DataSyncer<T extends SyncRecord> {
    /**
     * 数据存储实体
     */
    protected BatchWriter<T> store;

    /**
     * 数据源
     */
    protected DataSource<T, ? extends Repository<T>> dataSource;

    /**
     * 任务管理
     */
    protected TaskExecutor executor;

    protected Context context;

    /**
     * 数据同步条件
     */
    protected Map<Class, Condition> observers = new ConcurrentHashMap<>();

    /**
     * 开关
     */
    private Toggle gate;

    /**
     * 是否正在同步
     */
    private volatile boolean running;

    public DataSyncer(Context context, BatchWriter<T> store, DataSource<T, ? extends Repository<T>> dataSource,
                      TaskExecutor executor) {
        this.context = context;
        this.store = store;
        this.dataSource = dataSource;
        this.executor = executor;
        ConfigManager configManager = ConfigManager.get(context);
        observers.put(ConfigManager.class, configManager);
    }

    public void updateConfig(SyncConfig config) {
        ConfigManager configManager = ConfigManager.get(context);
        configManager.apply(config);
        // Put again after apply; the key is the class, so this replaces the entry the constructor
        // added.
        observers.put(ConfigManager.class, configManager);
    }

    protected abstract void onSaveFailed(List<T> entities);

    /**
     * Creates the toggle on first use and registers it, so until then only the config manager
     * decides readiness.
     */
    public void setEnabled(boolean enabled) {
        if (gate == null) {
            gate = new Toggle();
        }
        gate.set(enabled);
        observers.put(Toggle.class, gate);
    }

    /**
     * Returns true for a null or empty list and also when a condition turns false before a write,
     * so only a write that failed on both tries reaches onSaveFailed and returns false.
     */
    protected boolean saveBatch(List<T> entities) {
        if (entities == null || entities.size() <= 0) {
            return true;
        }

        boolean saved = false;
        // At most two attempts (i = 0 and 1), with the config refreshed and readiness checked
        // again before each write.
        for (int i = 0; i <= 1; i++) {
            if (!isReady()) {
                return true;
            }
            ConfigManager.get(context).refresh();
            saved = store.write(entities);
            if (saved) {
                dataSource.commit(entities);
                break;
            }
        }

        if (!saved) {
            onSaveFailed(entities);
            return false;
        }

        return true;
    }

    public void startSync() {
        // Checking and setting running under the lock stops two callers from both starting a sync;
        // only the tasks clear it, once they finish.
        synchronized (lock) {
            if (running) {
                return;
            }
            running = true;

            Task task = new Task() {
                @Override
                public void run() {
                    if (dataSource.hasPending()) {
                        executor.execute(new Task() {
                            @Override
                            public void run() {
                                long maxId = dataSource.maxId();
                                long startId = 0L;
                                while (true) {
                                    if (!isReady()) {
                                        break;
                                    }
                                    // Pages of at most 20 records between startId and maxId, and
                                    // maxId is read once before paging starts.
                                    List<T> entities = dataSource.query(startId, maxId, 20);
                                    if (entities == null || entities.size() <= 0) {
                                        break;
                                    }
                                    saveBatch(entities);
                                    // The next page starts past the last record returned, e.g. a
                                    // page ending at id 57 makes the next query start at 58.
                                    startId = entities.get(entities.size() - 1).getId() + 1;
                                }
                                running = false;
                            }
                        });
                    } else {
                        running = false;
                    }
                }
            };

            executor.execute(task);
        }
    }

    public boolean isReady() {
        if (observers == null || observers.size() == 0) {
            return true;
        }

        for (Condition condition : observers.values()) {
            if (!condition.isMet()) {
                return false;
            }
        }

        return true;
    }

    private Object lock = new Object();
}
