package com.mobile.auth.model;

/**
 * A record to sync; ids order the pages.
 */
public interface SyncRecord {
    long getId();
}
