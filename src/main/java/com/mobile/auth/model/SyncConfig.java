package com.mobile.auth.model;

/**
 * The switch that turns syncing on or off.
 */
public class SyncConfig {
    private final boolean enabled;

    public SyncConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
