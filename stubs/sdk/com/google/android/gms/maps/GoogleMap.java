/*
 * Stand-in for the Google Maps API in Google Play services (not served by any registry): a map
 * renderer that draws nothing. It records the markers placed and the last camera move, and the
 * getters let a test see them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private CameraUpdate mCamera;

    GoogleMap() {
    }

    /**
     * Returns nothing, unlike the real method, which returns the placed Marker.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }

    public List<MarkerOptions> getMarkers() {
        return new ArrayList<MarkerOptions>(mMarkers);
    }

    /** The last camera move, or null if the camera was never moved. */
    public CameraUpdate getCamera() {
        return mCamera;
    }
}
