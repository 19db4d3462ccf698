package com.mobile.auth.condition;

/**
 * A switch: met while it was last set on.
 */
public class Toggle implements Condition {
    private volatile boolean on;

    public void set(boolean on) {
        this.on = on;
    }

    @Override
    public boolean isMet() {
        return on;
    }
}
