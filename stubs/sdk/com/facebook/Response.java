/*
 * Stand-in for the Facebook SDK 3.x (not served by any registry): the answer to a Graph request;
 * the app only checks whether it carries an error.
 */
package com.facebook;

public class Response {

    private final Exception mError;

    Response(Exception error) {
        mError = error;
    }

    /** Null when the request was answered. */
    public Exception getError() {
        return mError;
    }
}
