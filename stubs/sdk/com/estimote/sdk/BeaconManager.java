/*
 * Stand-in for the Estimote beacon SDK (not served by any registry): a Bluetooth beacon scanner.
 * Bluetooth presence and state follow the platform BluetoothAdapter. Monitoring finds nothing by
 * itself; simulateEnteredRegion plays the radio and reports beacons to the connected managers
 * that monitor their UUID.
 */
package com.estimote.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    private static final List<BeaconManager> sConnected = new ArrayList<BeaconManager>();

    private final List<Region> mMonitoredRegions = new ArrayList<Region>();
    private MonitoringListener mMonitoringListener;

    public BeaconManager(Context context) {
    }

    /**
     * Test/start hook: beacons with this proximity UUID came into range. Every connected manager
     * monitoring a region with the UUID (case ignored) hears onEnteredRegion on the main thread.
     */
    public static void simulateEnteredRegion(final String proximityUuid, final List<Beacon> beacons) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A copy, because a listener may disconnect managers while it is being told.
                for (BeaconManager manager : new ArrayList<BeaconManager>(sConnected)) {
                    for (Region region : new ArrayList<Region>(manager.mMonitoredRegions)) {
                        if (manager.mMonitoringListener != null
                                && proximityUuid.equalsIgnoreCase(region.getProximityUUID())) {
                            manager.mMonitoringListener.onEnteredRegion(region, beacons);
                        }
                    }
                }
            }
        });
    }

    /**
     * Test hook: forgets every connected manager, as a new process of the app starts with none
     * (the services of an earlier test never disconnect theirs).
     */
    public static void disconnectAll() {
        for (BeaconManager manager : new ArrayList<BeaconManager>(sConnected)) {
            manager.disconnect();
        }
    }

    public boolean hasBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setMonitoringListener(MonitoringListener listener) {
        mMonitoringListener = listener;
    }

    /** The scanning service is ready at once; it says so on the main thread. */
    public void connect(final ServiceReadyCallback callback) {
        if (!sConnected.contains(this)) {
            sConnected.add(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void startMonitoring(Region region) throws RemoteException {
        mMonitoredRegions.add(region);
    }

    public void disconnect() {
        sConnected.remove(this);
        mMonitoredRegions.clear();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }
}
