package co.quadetor.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM pushes and hands them to GcmIntentService. Being a WakefulBroadcastReceiver, it
 * holds a partial wake lock until the service calls completeWakefulIntent, so the device does not
 * sleep before the push is handled.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The push intent itself is passed on, so the service reads the message extras from it.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        // Tells the sender the ordered broadcast was handled.
        setResultCode(Activity.RESULT_OK);
    }
}
