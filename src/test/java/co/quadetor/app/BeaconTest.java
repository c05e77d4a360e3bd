package co.quadetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;

import org.junit.Test;

import java.util.Collections;

import co.quadetor.app.activity.BeaconActivity;
import co.quadetor.app.activity.MainScreenActivity;
import co.quadetor.app.utils.Tools;
import co.quadetor.stubs.BackendStandIn;

/** J23: the main screen watches for beacons; entering a promo beacon's region gives a notification. */
public class BeaconTest extends AppTest {

    /**
     * This proximity UUID is given to every faked beacon, and the expected promo query repeats it
     * exactly as written.
     */
    private static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";


    @Test
    public void enteringAnEnabledBeaconsRegionNotifiesItsArticle() {
        signedIn(1, "Olena Koval", "olena@example.com");
        openMainScreenWithBluetoothOn();

        enterRegion(1);
        // The promo lookup answers asynchronously, so the test runs the app until the notification
        // appears instead of checking right away.
        AppHost.runUntil(() -> notifications().getNotification(2) != null);
        // Log lines take the form "GET url -> status". major_number=100 is the major that
        // enterRegion always gives, and minor_number=1 is its argument.
        assertTrue(BackendStandIn.log().contains("GET https://api.sample-app.example/ibeacon_promo"
                + "?proximity_uuid=" + UUID + "&major_number=100&minor_number=1 -> 200"));
        Notification notification = notifications().getNotification(2);
        assertEquals(context().getString(R.string.title_welcome_to_pack_events),
                shadowOf(notification).getContentText());

        // Opening the saved intent of the notification's content PendingIntent stands in for the
        // user tapping the notification.
        Activity article = AppHost.open(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(article instanceof BeaconActivity);
        assertEquals("Welcome to the festival!",
                ((ActionBarActivity) article).getSupportActionBar().getTitle().toString());
        WebView page = findWebView(article);
        assertEquals("Show this screen at the info desk for a free programme.",
                shadowOf(page).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void noPromoNoNotificationAndAFailedLookupShowsTheWelcomePage() {
        signedIn(1, "Olena Koval", "olena@example.com");
        openMainScreenWithBluetoothOn();

        // The back-end has the beacon, but its promo is off.
        enterRegion(2);
        // The test first waits for the 200 answer to the minor-2 lookup. The extra 500 ms gives a
        // late notification time to appear before the test asserts there is none.
        AppHost.runUntil(() -> BackendStandIn.log().stream().anyMatch(l -> l.contains("minor_number=2 -> 200")));
        AppHost.runFor(500);
        assertNull(notifications().getNotification(2));

        // A beacon the back-end does not know: the notification opens the plain welcome page.
        enterRegion(9);
        // Minor 9 is not among the back-end's beacons, yet a notification is still posted.
        AppHost.runUntil(() -> notifications().getNotification(2) != null);
        Activity page = AppHost.open(shadowOf(notifications().getNotification(2).contentIntent).getSavedIntent());
        assertEquals(context().getString(R.string.title_welcome_to_pack_events),
                ((ActionBarActivity) page).getSupportActionBar().getTitle().toString());
        // The welcome page only has to carry some non-empty HTML. Its exact text is not checked.
        assertTrue(shadowOf(findWebView(page)).getLastLoadDataWithBaseURL().data.length() > 0);

        // Signed out, a region entry asks the back-end nothing.
        Tools.clearAccessToken(context());
        // The log size is counted before the entry. An unchanged size 500 ms later shows that no
        // request of any kind was sent.
        int requests = BackendStandIn.log().size();
        enterRegion(1);
        AppHost.runFor(500);
        assertEquals(requests, BackendStandIn.log().size());
    }

    @Test
    public void withBluetoothOffTheScreenAsksToTurnItOnAndWatchesOnceTheUserDoes() {
        signedIn(1, "Olena Koval", "olena@example.com");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity main = AppHost.open(new Intent(context(), MainScreenActivity.class));
        // With the adapter off, the main screen starts the system's enable-Bluetooth prompt for a
        // result, and the test reads that request here.
        Intent prompt = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        AppHost.runFor(300);
        enterRegion(1);
        AppHost.runFor(500);
        // While Bluetooth is off, a region entry causes no promo lookup.
        assertTrue(BackendStandIn.log().stream().noneMatch(l -> l.contains("ibeacon_promo")));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Turning the adapter on first and then delivering RESULT_OK for the same prompt intent
        // acts like the user accepting. After that, a region entry does reach the back-end.
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, null);
        AppHost.runFor(300);
        enterRegion(1);
        AppHost.runUntil(() -> notifications().getNotification(2) != null);
    }

    private static void openMainScreenWithBluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppHost.open(new Intent(context(), MainScreenActivity.class));
        // The screen starts the beacon service, which connects and starts monitoring.
        AppHost.runFor(300);
    }

    private static void enterRegion(int minor) {
        // The MAC address ends with the minor, so minor 9 gives D0:D2:00:00:00:09. The major is
        // always 100, which matches the major_number in the expected query.
        BeaconManager.simulateEnteredRegion(UUID, Collections.singletonList(
                new Beacon(UUID, "estimote", "D0:D2:00:00:00:0" + minor, 100, minor, -74, -60)));
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static WebView findWebView(Activity activity) {
        return (WebView) activity.findViewById(R.id.wv_beacon_info);
    }
}
