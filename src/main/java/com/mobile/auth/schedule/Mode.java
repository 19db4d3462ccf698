package com.mobile.auth.schedule;

/**
 * LIST adds a request's listener to those waiting, COVER replaces them.
 */
public enum Mode {
    LIST,
    COVER
}
