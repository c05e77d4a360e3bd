/*
 * Checks the bottom ad container of the events list and timeline screens against the tenant's
 * enable_ads flag. When the flag is on, both containers show and each screen asks the ad library
 * for its own space. When it is off, both containers are gone. Activities are driven through
 * AppHost, and settle waits for the background loading to stop, because the test's database closes
 * when the test ends.
 */
package co.quadetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAds;

import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import co.quadetor.app.activity.MainScreenActivity;
import co.quadetor.app.activity.TimelineActivity;
import co.quadetor.app.utils.JsonParser;
import co.quadetor.app.utils.Tools;
import co.quadetor.stubs.BackendStandIn;

/** J26: the bottom banner of the screens with an ad container, by the tenant's enable_ads. */
public class AdsTest extends AppTest {

    /**
     * Prefix of the ad space names; each screen appends its own suffix, as the assertions below
     * expect.
     */
    private static final String SPACE = "ExampleTenant-Android-BannerBottom-";

    @Test
    public void withAdsOnTheScreensShowTheContainerAndAskForTheirSpace() {
        // The first start loads the tenant's settings (enable_ads is on).
        AppHost.open(context().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
        // Waits until the launch flow has saved the tenant settings, which the screens read to
        // decide whether to show ads.
        AppHost.runUntil(() -> Tools.hasTenantSettings(context()));
        signedIn(1, "Olena Koval", "olena@example.com");

        Activity main = AppHost.open(new Intent(context(), MainScreenActivity.class));
        Activity timeline = AppHost.open(timeline());
        settle();
        for (Activity screen : new Activity[] {main, timeline}) {
            ViewGroup container = (ViewGroup) screen.findViewById(R.id.fl_ad_container);
            assertEquals(View.VISIBLE, container.getVisibility());
            // The ad service has no ad to give.
            assertEquals(0, container.getChildCount());
        }
        // The list of fetched spaces shows that a request was made, even though no ad view was
        // added.
        assertTrue(FlurryAds.getFetchedAdSpaces().contains(SPACE + "EventsList"));
        assertTrue(FlurryAds.getFetchedAdSpaces().contains(SPACE + "Timeline"));
    }

    @Test
    public void withAdsOffTheContainersStayHidden() throws Exception {
        // Starts from the seed tenant and changes only enable_ads. It wraps the tenant in the
        // request/data envelope of an API reply, so JsonParser reads it like a real answer.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")),
                StandardCharsets.UTF_8));
        JSONObject tenant = seed.getJSONObject("tenant").put("enable_ads", false);
        String reply = new JSONObject().put("request", new JSONObject().put("status", 200))
                .put("data", new JSONObject().put("tenant", tenant)).toString();
        // Saving the parsed tenant directly replaces the launch flow that the first test runs.
        Tools.saveTenant(context(), new JsonParser().getTenantInfo(reply).getTenant());
        signedIn(1, "Olena Koval", "olena@example.com");

        Activity main = AppHost.open(new Intent(context(), MainScreenActivity.class));
        Activity timeline = AppHost.open(timeline());
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.fl_ad_container).getVisibility());
        assertEquals(View.GONE, timeline.findViewById(R.id.fl_ad_container).getVisibility());
    }

    /**
     * Lets the screens' loading finish before the test ends and its database closes: the
     * back-end has had no request for half a second and the app's API thread has nothing to do.
     */
    private static void settle() {
        // These are one-element arrays so the lambda can update them. seen starts at -1, so the
        // first pass always records the time.
        int[] seen = {-1};
        long[] since = {0};
        AppHost.runUntil(() -> {
            int size = BackendStandIn.log().size();
            if (size != seen[0]) {
                seen[0] = size;
                since[0] = System.currentTimeMillis();
            }
            // The screens count as settled only after 500 ms with no new requests and an idle API
            // thread. For example, requests at 0 and 300 ms put the earliest finish at 800 ms.
            return System.currentTimeMillis() - since[0] > 500 && apiIdle();
        });
    }

    /**
     * Extras the timeline screen reads to pick the event and its title.
     */
    private static Intent timeline() {
        return new Intent(context(), TimelineActivity.class).putExtra("event_id", 1)
                .putExtra("event_name", "ExampleTenant Festival Season");
    }
}
