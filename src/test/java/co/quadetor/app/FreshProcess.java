package co.quadetor.app;

import android.support.v4.content.LocalBroadcastManager;

import com.estimote.sdk.BeaconManager;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import co.quadetor.app.utils.GCMUtils;

/**
 * Static state that a new process of the app starts without and that AppTest does not yet drop:
 * the local broadcast bus (the screens of an earlier test stay registered on it and hear this
 * test's answers), the push helper and the image loader (both keep the first context), and the
 * beacon managers of earlier beacon services. Call from a test's @Before.
 */
final class FreshProcess {

    private FreshProcess() {
    }

    static void start() throws Exception {
        clear(LocalBroadcastManager.class, "mInstance");
        clear(GCMUtils.class, "instance");
        clear(Picasso.class, "singleton");
        BeaconManager.disconnectAll();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
