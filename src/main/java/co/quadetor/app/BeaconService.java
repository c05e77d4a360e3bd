/*
 * Background service that watches for Bluetooth beacons with the Estimote SDK and reports them to
 * the server through PackApi. onCreate sets up one BeaconManager for each of two fixed proximity
 * UUIDs. Each manager connects, starts monitoring its region once the Estimote service is ready,
 * and on region entry sends the first beacon's UUID, major and minor. The managers are kept in a
 * list so onDestroy can disconnect them all. The service stops itself when a beacon is seen while
 * the user is not authenticated.
 */
package co.quadetor.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import co.quadetor.app.api.PackApi;
import co.quadetor.app.utils.Tools;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;

import java.util.ArrayList;
import java.util.List;

public class BeaconService extends Service {
    public static final String TAG = "BeaconService";
    /**
     * Holds one manager per monitored UUID; it is filled in onCreate and emptied in onDestroy.
     */
    private List<BeaconManager> mBeaconManagers;
    private PackApi mPackApi;

    public BeaconService() {
    }

    @Override
    public void onCreate() {
        Tools.logD(TAG, "onCreate()");
        mPackApi = new PackApi(this);
        mBeaconManagers = new ArrayList<>();
        addBeaconManager("D57092AC-DFAA-446C-8EF3-C81AA22815B5");
        addBeaconManager("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        clearBeaconManagers();
        Tools.logD(TAG, "onDestroy()");
    }

    private void addBeaconManager(String uuidEstimote) {
        // Major and minor are left null, so only the UUID is set on the region.
        final Region region = new Region("regionId", uuidEstimote, null, null);
        final BeaconManager beaconManager = new BeaconManager(this);
        beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
            @Override
            public void onEnteredRegion(Region region, List<Beacon> beacons) {
                // Only the first beacon in the list is reported; an empty list does nothing.
                if (beacons.size() != 0) {
                    Beacon beacon = beacons.get(0);
                    if (Tools.isAuthenticated(BeaconService.this)) {
                        mPackApi.processBeacon(beacon.getProximityUUID(), beacon.getMajor(),
                                beacon.getMinor());
                    } else {
                        // This stops the whole service, not just this manager, and the beacon is
                        // still logged below.
                        stopSelf();
                    }
                    Tools.logD(TAG, String.format("Mac address: %s, major: %d, measured power: %d, minor: %d, name: %s, rssi: %d, proximity UUID: %s",
                            beacon.getMacAddress(), beacon.getMajor(), beacon.getMeasuredPower(), beacon.getMinor(),
                            beacon.getName(), beacon.getRssi(), beacon.getProximityUUID()));
                    String msg = String.format("Entered in region with proximity uuid: %s, major: %d, minor: %d",
                            region.getProximityUUID(), region.getMajor(), region.getMinor());
                    Tools.logD(TAG, msg);
                }
            }

            @Override
            public void onExitedRegion(Region region) {
                String msg = String.format("Exited from region with proximity uuid: %s, major: %d, minor: %d",
                        region.getProximityUUID(), region.getMajor(), region.getMinor());
                Tools.logD(TAG, msg);
            }
        });
        // Monitoring can only start after connect reports the Estimote service ready, so it is
        // started inside this callback. A RemoteException is only logged, which leaves that region
        // unmonitored.
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                try {
                    beaconManager.startMonitoring(region);
                } catch (RemoteException e) {
                    Tools.logD(TAG, "Error while starting monitoring");
                }
            }
        });
        mBeaconManagers.add(beaconManager);
    }

    private void clearBeaconManagers() {
        for (BeaconManager beaconManager : mBeaconManagers) {
            beaconManager.disconnect();
        }
        mBeaconManagers.clear();
    }
}
