/*
 * Checks push handling in the test harness. A launch registers the device with the back end once
 * per app version, and only for a user the back end accepts. A GCM-style broadcast becomes a
 * notification, and what tapping it opens depends on the payload's push_type. Launches go through
 * the package's launcher intent, and back-end traffic is judged by counting lines in
 * BackendStandIn's request log. The push helpers first cancel every notification and then wait for
 * notification id 1, so each push is judged alone and each handled type must post under that id.
 */
package co.quadetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;


import co.quadetor.app.activity.ActionDetailsActivity;
import co.quadetor.app.activity.MainScreenActivity;
import co.quadetor.app.activity.TimelineActivity;
import co.quadetor.app.constants.App;
import co.quadetor.app.utils.Tools;
import co.quadetor.stubs.BackendStandIn;

/** J24: registration for push at the start, and a push turned into a notification by its type. */
public class PushTest extends AppTest {

    /**
     * The account's e-mail, which deviceRegId uses to look up the id the back end stored, so it
     * must match the one passed to signedIn.
     */
    private static final String OLENA = "olena@example.com";


    @Test
    public void startRegistersTheDeviceOnceForThisAppVersion() {
        signedIn(1, "Olena Koval", OLENA);
        launch();
        // The expected id joins the application id and the GCM client id resource with a colon.
        // The test waits until the app's saved push key equals it, then checks that the back end
        // holds the same value for this user.
        String regId = BuildConfig.APPLICATION_ID + ":" + context().getString(R.string.gcm_client_id);
        AppHost.runUntil(() -> regId.equals(Tools.getPushKey(context())));
        assertEquals(regId, BackendStandIn.deviceRegId(OLENA));

        // The next start of the same version already has the id and sends nothing.
        launch();
        AppHost.runFor(1000);
        // One device PUT across both launches shows the second start skipped registration, because
        // a key for the current version was already saved.
        assertEquals(1, deviceRequests());
    }

    @Test
    public void registrationNeedsAnAcceptedUserAndIsRedoneAfterAnUpdate() {
        launch();
        AppHost.runFor(1000);
        // With nobody signed in, a launch and a second of run time send no device request.
        assertEquals(0, deviceRequests());

        // A token the back-end refuses: the refused id is not kept.
        Tools.saveAccessToken(context(), "revoked-token");
        launch();
        // Waits for both the single PUT and an idle API, so the 401 answer has been handled before
        // the null key is checked.
        AppHost.runUntil(() -> deviceRequests() == 1 && apiIdle());
        assertTrue(BackendStandIn.log().contains("PUT https://api.sample-app.example/users/profile/device -> 401"));
        assertNull(Tools.getPushKey(context()));

        // An id that an older build stored counts as none.
        signedIn(1, "Olena Koval", OLENA);
        // Writes a key tagged with app_version one below the current version straight into the
        // app's preferences, so the next launch sees a stale id and must register again. commit()
        // finishes the write before the launch.
        context().getSharedPreferences(App.PREFS_NAME, 0).edit().putString("push_key", "old-build-id")
                .putInt("app_version", Tools.getAppVersion(context()) - 1).commit();
        launch();
        String regId = BuildConfig.APPLICATION_ID + ":" + context().getString(R.string.gcm_client_id);
        AppHost.runUntil(() -> regId.equals(Tools.getPushKey(context())));
        assertEquals(regId, BackendStandIn.deviceRegId(OLENA));
    }

    @Test
    public void likePushNotifiesAndOpensThePost() {
        signedIn(1, "Olena Koval", OLENA);
        Notification notification = push("Marcus liked your photo", "like_notification");
        // The notification title is the app name, and its text is the payload's alert.
        assertEquals(context().getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Marcus liked your photo", shadowOf(notification).getContentText());

        // Starts the activity saved in the notification's content intent. A like opens the action
        // details, titled with the payload's event_title and on tab 0.
        Activity post = AppHost.open(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(post instanceof ActionDetailsActivity);
        assertEquals("ExampleTenant Festival Season",
                ((ActionBarActivity) post).getSupportActionBar().getTitle().toString());
        assertEquals(0, ((ViewPager) post.findViewById(R.id.pager_details_action)).getCurrentItem());
        // The description arrives from the back end later, so this polls until the view exists and
        // holds the post's text.
        AppHost.runUntil(() -> {
            TextView text = (TextView) post.findViewById(R.id.tv_description_photo_action);
            return text != null && "Main stage at sunset".contentEquals(text.getText());
        });
    }

    @Test
    public void otherPushTypesOpenTheCommentsTheTimelineOrTheMainScreenAndUnknownOnesNothing() {
        signedIn(1, "Olena Koval", OLENA);
        // A comment push opens the same details screen on tab 1, carrying the payload's action_id
        // 2.
        Intent comments = shadowOf(push("New comment", "comment_notification").contentIntent).getSavedIntent();
        assertEquals(ActionDetailsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(2, comments.getIntExtra("action_id", 0));
        assertEquals(1, comments.getIntExtra("number_tab", 0));

        // An event-start push opens the timeline of the payload's event 1.
        Intent timeline = shadowOf(push("The festival starts", "event_start_notification").contentIntent).getSavedIntent();
        assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals(1, timeline.getIntExtra("event_id", 0));

        Intent main = shadowOf(push("News from the team", "mass_message_notification").contentIntent).getSavedIntent();
        assertEquals(MainScreenActivity.class.getName(), main.getComponent().getClassName());

        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // An unhandled push_type with a bare payload. The manager was just cleared, so an absent
        // id 1 after half a second means nothing was posted.
        deliver("{\"alert\":\"?\",\"other\":{\"push_type\":\"survey_notification\",\"event_id\":1}}");
        AppHost.runFor(500);
        assertNull(notifications().getNotification(1));
    }

    private static void launch() {
        AppHost.open(context().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
    }

    private static long deviceRequests() {
        // Matches device-registration PUTs by prefix, so any response status counts.
        return BackendStandIn.log().stream().filter(l -> l.startsWith("PUT https://api.sample-app.example/users/profile/device")).count();
    }

    /** Sends a push about action 2 of event 1 the way GCM delivers it; returns its notification. */
    private static Notification push(String alert, String type) {
        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Alert and type are pasted into the JSON unescaped, so callers must pass text without
        // quotes or backslashes.
        deliver("{\"alert\":\"" + alert + "\",\"other\":{\"action_id\":2,\"event_id\":1,\"comment_id\":0,"
                + "\"push_type\":\"" + type + "\",\"event_title\":\"ExampleTenant Festival Season\"}}");
        // The manager was cleared first, so a non-null id 1 can only be this push's notification.
        AppHost.runUntil(() -> notifications().getNotification(1) != null);
        return notifications().getNotification(1);
    }

    private static void deliver(String message) {
        // Mimics GCM delivery: the RECEIVE action, the app's package as category, and the JSON in
        // the "message" extra.
        context().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(BuildConfig.APPLICATION_ID).putExtra("message", message));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
