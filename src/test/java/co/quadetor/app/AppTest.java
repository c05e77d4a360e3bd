package co.quadetor.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;

import com.estimote.sdk.BeaconManager;
import com.facebook.Session;
import com.flurry.android.FlurryAds;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import co.quadetor.app.utils.GCMUtils;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;
import co.quadetor.app.utils.google.oauth2.GoogleOAuth2;
import co.quadetor.app.utils.instagram.oauth2.InstagramOAuth2;
import co.quadetor.app.utils.linkedin.oauth2.LinkedinOAuth2;
import co.quadetor.stubs.BackendStandIn;
import co.quadetor.stubs.ProviderStandIns;

/**
 * Base of the job tests: the stand-ins hold their seed data again, and each test starts like a
 * new process of the app (Robolectric gives it a new application, but keeps the app's static
 * singletons, such as the database, from the test before).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startStandIns() {
        BackendStandIn.start();
        BackendStandIn.reset();
        ProviderStandIns.clear();
        Session.clearAccount();
        FlurryAds.clearFetchedAdSpaces();
    }

    /**
     * The work the test started ends first (answers arriving later would reach a closed
     * database); then the singletons that keep this test's context, screens or database go.
     */
    @After
    public void endProcess() throws Exception {
        // This waits until every looper Robolectric knows is idle. A reply still queued here would
        // otherwise run after the database helper below is released.
        AppHost.runUntil(() -> ShadowLooper.getAllLoopers().stream().allMatch(looper -> shadowOf(looper).isIdle()));
        // The helper is released only when an ORMUtilDB instance existed, so a test that never
        // opened the database releases nothing.
        if (clear(ORMUtilDB.class, "instance"))
            OpenHelperManager.releaseHelper();
        // The broadcast manager keeps the old application and its registered receivers, so it is
        // dropped together with the app's own singletons.
        clear(LocalBroadcastManager.class, "mInstance");
        clear(GCMUtils.class, "instance");
        clear(Picasso.class, "singleton");
        clear(GoogleOAuth2.class, "instance");
        clear(InstagramOAuth2.class, "instance");
        clear(LinkedinOAuth2.class, "instance");
        BeaconManager.disconnectAll();
    }

    /**
     * Nulls a private static field and reports whether it held a value. getDeclaredField throws
     * NoSuchFieldException when the name is absent, so a renamed field makes the teardown fail
     * instead of leaving the singleton behind.
     */
    private static boolean clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        boolean wasSet = field.get(null) != null;
        field.set(null, null);
        return wasSet;
    }

    /** True when the app's API thread has no request in hand or queued. */
    protected static boolean apiIdle() {
        // This scans every live thread for a HandlerThread named "ApiService". When no such thread
        // exists, the loop finds nothing and the method returns true.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.isAlive() && "ApiService".equals(thread.getName())
                    && !shadowOf(((HandlerThread) thread).getLooper()).isIdle()) {
                return false;
            }
        }
        return true;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user is signed in, as the app leaves it after a good sign-in. */
    protected static void signedIn(int userId, String name, String email) {
        Tools.saveAccessToken(context(), BackendStandIn.tokenFor(email));
        Tools.saveUserId(context(), userId);
        Tools.saveUserName(context(), name);
        Tools.saveUserEmail(context(), email);
    }
}
