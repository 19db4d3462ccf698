package com.mobile.auth.source;

import com.mobile.auth.repository.Repository;

import java.util.List;

/**
 * The records waiting to be synced, read in pages by id and committed once written.
 */
public interface DataSource<T, R extends Repository<T>> {
    boolean hasPending();

    long maxId();

    /**
     * Records with ids from startId up to maxId, at most limit, in id order.
     */
    List<T> query(long startId, long maxId, int limit);

    void commit(List<T> records);
}
