/*
 * Stand-in for the Estimote beacon SDK (not served by any registry): a region of beacons, given by
 * a proximity UUID and an optional (null) major and minor. The identifier only names the region
 * and is not kept.
 */
package com.estimote.sdk;

public class Region {

    private final String mProximityUUID;
    private final Integer mMajor;
    private final Integer mMinor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        mProximityUUID = proximityUUID;
        mMajor = major;
        mMinor = minor;
    }

    public String getProximityUUID() {
        return mProximityUUID;
    }

    public Integer getMajor() {
        return mMajor;
    }

    public Integer getMinor() {
        return mMinor;
    }
}
