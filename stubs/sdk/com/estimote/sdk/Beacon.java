/*
 * Stand-in for the Estimote beacon SDK (not served by any registry): one beacon as the radio
 * reports it. A test or the start builds these to pass to BeaconManager.simulateEnteredRegion.
 */
package com.estimote.sdk;

public class Beacon {

    private final String mProximityUUID;
    private final String mName;
    private final String mMacAddress;
    private final int mMajor;
    private final int mMinor;
    private final int mMeasuredPower;
    private final int mRssi;

    public Beacon(String proximityUUID, String name, String macAddress, int major, int minor,
            int measuredPower, int rssi) {
        mProximityUUID = proximityUUID;
        mName = name;
        mMacAddress = macAddress;
        mMajor = major;
        mMinor = minor;
        mMeasuredPower = measuredPower;
        mRssi = rssi;
    }

    public String getProximityUUID() {
        return mProximityUUID;
    }

    public String getName() {
        return mName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public int getMeasuredPower() {
        return mMeasuredPower;
    }

    public int getRssi() {
        return mRssi;
    }
}
