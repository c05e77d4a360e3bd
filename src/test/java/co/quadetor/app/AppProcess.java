package co.quadetor.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;

import com.estimote.sdk.BeaconManager;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import co.quadetor.app.utils.GCMUtils;

/** Helpers about the app's process that AppHost and AppTest do not (yet) give. */
final class AppProcess {

    private AppProcess() {
    }

    /**
     * Drops static state that a new process of the app starts without and that AppTest does not
     * yet drop: the local broadcast bus (the screens of an earlier test stay registered on it and
     * hear this test's answers), the push helper and the image loader (both keep the first
     * context), and the beacon managers of earlier beacon services. Call from a test's @Before.
     */
    static void fresh() throws Exception {
        clear(LocalBroadcastManager.class, "mInstance");
        clear(GCMUtils.class, "instance");
        clear(Picasso.class, "singleton");
        BeaconManager.disconnectAll();
    }

    /**
     * True when the app's API threads have no request in hand or queued, so nothing is left to
     * write once the test ends and its database closes.
     */
    static boolean apiIdle() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.isAlive() && "ApiService".equals(thread.getName())
                    && !shadowOf(((HandlerThread) thread).getLooper()).isIdle()) {
                return false;
            }
        }
        return true;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
