package co.quadetor.app;

import android.content.Context;

import com.facebook.Session;
import com.flurry.android.FlurryAds;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;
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

    @After
    public void endProcess() throws Exception {
        Field instance = ORMUtilDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            instance.set(null, null);
            OpenHelperManager.releaseHelper();
        }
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
