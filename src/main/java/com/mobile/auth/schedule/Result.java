package com.mobile.auth.schedule;

/**
 * A request's result; an expired one reaches only the listeners past their timeout.
 */
public interface Result {
    boolean isExpired();
}
