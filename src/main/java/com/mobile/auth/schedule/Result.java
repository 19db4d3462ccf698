package com.mobile.auth.schedule;

/**
 * A request's result; an expired one reaches only the listeners still within their timeout.
 */
public interface Result {
    boolean isExpired();
}
