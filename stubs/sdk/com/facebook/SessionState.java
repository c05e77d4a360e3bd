/*
 * Stand-in for the Facebook SDK 3.x (not served by any registry): the states a stand-in Session
 * passes through.
 */
package com.facebook;

public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    CLOSED_LOGIN_FAILED
}
