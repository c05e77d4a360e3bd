/*
 * Stand-in for the Flurry ads SDK (not served by any registry): an ad service with no ads. No ad
 * is ever ready, fetching answers spaceDidFailToReceiveAd on the main thread, and no ad view is
 * ever added to a container. The names of the spaces asked for are kept so a test can see that a
 * screen requested its ad space.
 */
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAds {

    private static FlurryAdListener sListener;
    private static final List<String> sFetchedAdSpaces = new ArrayList<String>();

    private FlurryAds() {
    }

    public static void setAdListener(FlurryAdListener listener) {
        sListener = listener;
    }

    public static boolean isAdReady(String adSpace) {
        return false;
    }

    /** Never reached while isAdReady is false; there is nothing to display. */
    public static void displayAd(Context context, String adSpace, ViewGroup container) {
    }

    /**
     * Records the space and reports, later on the main thread as the service would, that it got
     * no ad. The listener is read at delivery time, so a screen that took over meanwhile hears it.
     */
    public static void fetchAd(Context context, final String adSpace, ViewGroup container, FlurryAdSize size) {
        sFetchedAdSpaces.add(adSpace);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sListener != null) {
                    sListener.spaceDidFailToReceiveAd(adSpace);
                }
            }
        });
    }

    public static void removeAd(Context context, String adSpace, ViewGroup container) {
    }

    /** Test hook: the ad space names passed to fetchAd so far, oldest first. */
    public static List<String> getFetchedAdSpaces() {
        return new ArrayList<String>(sFetchedAdSpaces);
    }

    /** Test hook: forgets the recorded ad space names. */
    public static void clearFetchedAdSpaces() {
        sFetchedAdSpaces.clear();
    }
}
