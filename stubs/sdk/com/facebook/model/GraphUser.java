/*
 * Stand-in for the Facebook SDK 3.x (not served by any registry): a Graph user, read by the app
 * only as a map of its fields.
 */
package com.facebook.model;

import java.util.Map;

public interface GraphUser {

    Map<String, Object> asMap();
}
