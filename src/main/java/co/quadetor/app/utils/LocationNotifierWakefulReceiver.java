/*
 * Pairs a broadcast receiver with static helpers that schedule and cancel its repeating alarm.
 * Both helpers build the same explicit Intent with request code 0, because
 * PendingIntent.getBroadcast matches an existing entry by those, so cancelAlarms finds the
 * PendingIntent that scheduleAlarms created.
 */
package co.quadetor.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Target of the repeating location-notifier alarm. LoginActivity schedules it on every start and
 * MainScreenActivity cancels it on logout. The alarm is identified by an explicit broadcast intent
 * to this receiver with request code 0, the same PendingIntent that Tools.isPendingIntent looks
 * up.
 */
public class LocationNotifierWakefulReceiver extends WakefulBroadcastReceiver {
    public static final String TAG = "LocationNotifierWakefulReceiver";

    /**
     * Nothing in the app says what a location notification would report, to whom, or which
     * screen it would open, so the alarm only arrives here and does no work.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Tools.logD(TAG, "Location alarm received");
    }

    /**
     * Starts the repeating alarm unless it is already scheduled, so calling this on every
     * LoginActivity start does not restart the period. The alarm does not wake the device: the
     * receiver does no work that needs it awake, so it is delivered at the next wake-up.
     */
    public static void scheduleAlarms(Context context) {
        Intent intent = new Intent(context, LocationNotifierWakefulReceiver.class);
        if (!Tools.isPendingIntent(context, intent)) {
            // Flags 0 creates the PendingIntent or reuses a matching one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Inexact, so the system can batch it with other alarms.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
        }
    }

    /**
     * Removes the alarm and its PendingIntent. Cancelling the PendingIntent too makes
     * Tools.isPendingIntent report false, so the next login schedules the alarm again.
     */
    public static void cancelAlarms(Context context) {
        Intent intent = new Intent(context, LocationNotifierWakefulReceiver.class);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so cancelling when
        // nothing was scheduled does nothing rather than leaving a fresh PendingIntent behind.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
