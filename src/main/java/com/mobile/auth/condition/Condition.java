package com.mobile.auth.condition;

/**
 * One thing that must hold for syncing to run.
 */
public interface Condition {
    boolean isMet();
}
