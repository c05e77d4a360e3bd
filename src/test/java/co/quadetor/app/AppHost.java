/*
 * Drives a Robolectric test the way the device would. runUntil and runFor loop over delivering
 * queued service starts and main-looper work. open builds activities from intents, and tap sends a
 * touch pair to a list row. Started services are kept in a static map by class name, together with
 * the id of their latest start, so repeated starts reach the same instance and a service that
 * stops itself is destroyed. The map is reset whenever Robolectric's application object changes,
 * which happens once per test.
 */
package co.quadetor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does what the Android system does for the app under Robolectric, which leaves it to the
 * test: runs the services the app starts (one live instance per class, as the system keeps
 * it until it stops itself), delivers main-thread work and opens the activities it starts.
 */
public final class AppHost {
    /**
     * Holds one controller per service class name for as long as that service lives.
     */
    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
    /**
     * Id of each service's latest start, compared with the id the service passed to stopSelf.
     */
    private static final Map<String, Integer> sLastStartIds = new HashMap<>();
    /**
     * Grows across all services and tests, so every start gets its own id.
     */
    private static int sStartId;
    /**
     * The application the service map belongs to, compared by identity.
     */
    private static Object sApplication;

    private AppHost() {
    }

    /** Runs started services and the main looper until the condition holds; fails after 20 s. */
    public static void runUntil(BooleanSupplier condition) {
        // The deadline uses the real clock, because the work being waited on runs on real
        // background threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            runStartedServices();
            // Services run first, so the main-thread work they post is delivered in the same
            // round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("the app did not get there in 20 s");
            // A short sleep between rounds gives background threads time to run instead of
            // spinning.
            sleep(20);
        }
    }

    /** Lets background work that was started go on for a while (answers that may never come). */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static void runStartedServices() {
        // Each test has a new application: the services of an earlier one are gone with it.
        if (sApplication != RuntimeEnvironment.getApplication()) {
            sServices.clear();
            sApplication = RuntimeEnvironment.getApplication();
        }
        // A service that stopped itself for its latest start is destroyed, as the system does.
        sServices.entrySet().removeIf(entry -> {
            ShadowService service = shadowOf(entry.getValue().get());
            // Only a stopSelf carrying the latest start id counts, so a service that got a newer
            // start keeps running after a stop for an earlier start.
            boolean stopped = service.isStoppedBySelf()
                    && service.getStopSelfId() == sLastStartIds.get(entry.getKey());
            if (stopped)
                entry.getValue().destroy();
            return stopped;
        });
        Intent intent;
        // Drains every queued start, including any that the started services queue while this loop
        // runs.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = sServices.get(name);
            if (controller == null) {
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    // create runs onCreate once, and later starts of the same class only get
                    // onStartCommand.
                    controller = Robolectric.buildService(type, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                sServices.put(name, controller);
            }
            sLastStartIds.put(name, ++sStartId);
            // Delivers the start with flags 0 and the new start id.
            controller.withIntent(intent).startCommand(0, sStartId);
        }
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static Activity openStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null)
            throw new AssertionError("no activity was started by " + from);
        return open(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start, resume and visible, and the idle
            // that follows delivers what those steps posted.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the middle of a row of the list, as a finger would, and lets the tap take effect. */
    public static void tap(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Both events use the same point and are 50 ms apart, so they count as a tap rather than a
        // long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the looper clock by a second lets the posted click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it, and the loop goes on.
            Thread.currentThread().interrupt();
        }
    }
}
