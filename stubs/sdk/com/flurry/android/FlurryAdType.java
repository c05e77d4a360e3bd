/*
 * Stand-in for the Flurry ads SDK (not served by any registry): the app uses the ad type only as a
 * parameter type of FlurryAdListener.shouldDisplayAd, and no ad is ever delivered, so it has no
 * values.
 */
package com.flurry.android;

public enum FlurryAdType {
}
