package com.mobile.auth.sync;

import java.util.List;

/**
 * Takes one page of records; false when it did not take them.
 */
public interface BatchWriter<T> {
    boolean write(List<T> records);
}
