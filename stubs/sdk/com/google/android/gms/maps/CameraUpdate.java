/*
 * Stand-in for the Google Maps API in Google Play services (not served by any registry): a camera
 * move to a point at a zoom level.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    /**
     * The real CameraUpdate has no such getter.
     */
    public LatLng getTarget() {
        return mTarget;
    }

    public float getZoom() {
        return mZoom;
    }
}
