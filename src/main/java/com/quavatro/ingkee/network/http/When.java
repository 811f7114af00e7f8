package com.quavatro.ingkee.network.http;

/**
 * When a request parameter must be set: always, or whenever a parameter it is bound to is set.
 */
public enum When {
    ALWAYS,
    BIND
}
