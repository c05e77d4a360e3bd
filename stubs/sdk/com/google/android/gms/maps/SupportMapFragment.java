/*
 * Stand-in for the Google Maps API in Google Play services (not served by any registry): a
 * support fragment holding one map that draws nothing, so its view is an empty one.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /** The same map for the whole life of the fragment. */
    public GoogleMap getMap() {
        // Never null, unlike the real getMap, which gives null while the map is not yet ready.
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        return mMap;
    }
}
