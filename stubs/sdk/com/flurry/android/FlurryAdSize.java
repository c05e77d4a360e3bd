/*
 * Stand-in for the Flurry ads SDK (not served by any registry): the banner size the app asks for.
 */
package com.flurry.android;

public enum FlurryAdSize {
    BANNER_BOTTOM
}
