/*
 * Stand-in for the Flurry ads SDK (not served by any registry): the listener the ad screens
 * implement. Only spaceDidFailToReceiveAd is ever called by the stand-in.
 */
package com.flurry.android;

public interface FlurryAdListener {

    void spaceDidReceiveAd(String adSpace);

    void spaceDidFailToReceiveAd(String adSpace);

    boolean shouldDisplayAd(String adSpace, FlurryAdType type);

    void onAdClosed(String adSpace);

    void onAdClicked(String adSpace);

    void onAdOpened(String adSpace);

    void onApplicationExit(String adSpace);

    void onRendered(String adSpace);

    void onRenderFailed(String adSpace);

    void onVideoCompleted(String adSpace);
}
