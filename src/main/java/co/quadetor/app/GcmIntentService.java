/*
 * Turns an incoming GCM message into a tappable system notification. The message body is parsed
 * into a PushNotification, and its push type selects which screen to open and which extras to
 * pass. The resulting intent is wrapped in a PendingIntent for the notification. Messages with no
 * content or an unrecognized type produce no notification, but the wake lock is released in every
 * case.
 */
package co.quadetor.app;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import co.quadetor.app.activity.ActionDetailsActivity;
import co.quadetor.app.activity.MainScreenActivity;
import co.quadetor.app.activity.TimelineActivity;
import co.quadetor.app.structs.PushNotification;
import co.quadetor.app.utils.GCMUtils;
import co.quadetor.app.utils.JsonParser;
import co.quadetor.app.utils.Tools;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
    public static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays null for unknown push types, which is what suppresses the notification below.
        Intent notificationAction = null;
        GCMUtils gcmUtils = GCMUtils.getInstance(this);
        // Null when the intent carries no message content; the method then goes straight to
        // releasing the wake lock.
        String content = gcmUtils.getContent(intent);
        if (content != null) {
            Tools.logD(TAG, "Received: " + content);
            JsonParser jsonParser = new JsonParser();
            PushNotification push = jsonParser.getPushNotification(content);
            String pushType = push.getPushType();

            // Likes and new posts open the action details screen for the event and action named in
            // the push.
            if (pushType.equals("like_notification")
                    || pushType.equals("new_post_notification")) {
                // goto action details
                notificationAction = new Intent(this, ActionDetailsActivity.class);
                notificationAction.putExtra("event_id", push.getEventId());
                notificationAction.putExtra("event_name", push.getEventTitle());
                notificationAction.putExtra("action_id", push.getActionId());
            } else if (pushType.equals("comment_notification")) {
                // goto action details and comments tab
                notificationAction = new Intent(this, ActionDetailsActivity.class);
                notificationAction.putExtra("event_id", push.getEventId());
                notificationAction.putExtra("event_name", push.getEventTitle());
                notificationAction.putExtra("action_id", push.getActionId());
                // This is the only branch that adds number_tab; the other action-details branch
                // leaves it unset.
                notificationAction.putExtra("number_tab", 1);
            } else if (pushType.equals("event_end_notification")
                    || pushType.equals("event_start_notification")) {
                // goto event timeline
                notificationAction = new Intent(this, TimelineActivity.class);
                // Only the event id is passed, so the timeline screen receives no title or action.
                notificationAction.putExtra("event_id", push.getEventId());
            } else if (pushType.equals("mass_message_notification")) {
                // goto main screen
                notificationAction = new Intent(this, MainScreenActivity.class);
            }
            if (null != notificationAction) {
                // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for
                // the same activity and request code, so a tap always carries the extras of the
                // latest push.
                PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                        notificationAction, PendingIntent.FLAG_CANCEL_CURRENT);
                sendNotification(this, pIntent, push.getAlert());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Builds an auto-cancelling notification titled with the app name and showing the push alert
     * text; a null pending intent sends nothing.
     */
    private void sendNotification(Context context, PendingIntent pIntent, String textPush) {
        if (pIntent != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(textPush)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true);
            // Every push uses the same id, 1.
            Tools.showNotification(context, 1, builder.build());
        }
    }

}
