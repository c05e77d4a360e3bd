/*
 * Stand-in for the Facebook SDK 3.x (not served by any registry): the Graph request method the
 * app uses.
 */
package com.facebook;

public enum HttpMethod {
    GET
}
