/*
 * Drives the app through its launch intent, the main screen's logout and the login screen that
 * follows, and after each step reads Robolectric's shadow AlarmManager for the repeating alarm
 * aimed at LocationNotifierWakefulReceiver. The helpers keep no state: alarms() asks the shadow
 * afresh on every call, and assertOneAlarmForTheReceiver() checks the count, interval and target
 * of whatever is scheduled at that moment. Each check depends on what the step before it set or
 * cancelled, so the order of the steps matters.
 */
package co.quadetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import co.quadetor.app.activity.LoginActivity;
import co.quadetor.app.activity.MainScreenActivity;
import co.quadetor.app.utils.LocationNotifierWakefulReceiver;

/** J25: the location alarm that every start of the login screen sets and logout cancels. */
public class LocationAlarmsTest extends AppTest {

    @Test
    public void loginScreenSchedulesTheAlarmOnceAndLogoutCancelsIt() {
        // The launcher's intent is used, so the screen the app itself starts with is the one
        // opened.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        AppHost.open(launch);
        assertOneAlarmForTheReceiver();
        // Another start keeps the alarm that is there.
        AppHost.open(launch);
        // Still one alarm after two starts: the second start did not add another.
        assertOneAlarmForTheReceiver();

        // The user is signed in before the main screen opens, whose menu holds the logout item.
        signedIn(1, "Olena Koval", "olena@example.com");
        Activity main = AppHost.open(new Intent(context(), MainScreenActivity.class));
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertTrue(alarms().isEmpty());

        // The login screen that logout leads to schedules it again.
        Activity login = AppHost.openStarted(main);
        // openStarted opened whatever the logout click started.
        assertTrue(login instanceof LoginActivity);
        assertOneAlarmForTheReceiver();
    }

    /**
     * One alarm only, repeating every fifteen minutes, whose PendingIntent sends a broadcast (not
     * an activity start) to LocationNotifierWakefulReceiver by class name.
     */
    private static void assertOneAlarmForTheReceiver() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms.get(0).getIntervalMs());
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertTrue(shadowOf(alarms.get(0).operation).isBroadcast());
        assertEquals(LocationNotifierWakefulReceiver.class.getName(), fired.getComponent().getClassName());
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Read anew on every call, so the list reflects any alarm set or cancelled since the last
        // check.
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
