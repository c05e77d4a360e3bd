package co.quadetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import co.quadetor.app.adapters.AdapterEvents;
import co.quadetor.app.activity.CMSActivity;
import co.quadetor.app.activity.CMSDetailsActivity;
import co.quadetor.app.activity.EventDetailsActivity;
import co.quadetor.app.activity.FilterEventsActivity;
import co.quadetor.app.activity.ListShopItemsActivity;
import co.quadetor.app.activity.LoginActivity;
import co.quadetor.app.activity.MainScreenActivity;
import co.quadetor.app.activity.PlayerActivity;
import co.quadetor.app.activity.TimelineActivity;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;
import co.quadetor.stubs.BackendStandIn;

/**
 * Issue 7: the events list, its filter, logout, the event details grid and the CMS screens,
 * run from the launcher against the back-end stand-in.
 */
public class EventsTest extends AppTest {

    private static final String OLENA = "olena@example.com";

    /**
     * Controller of the main screen built by the latest launch(). It is null until launch runs,
     * and tests use it to recreate the screen or to deliver new intents to it.
     */
    private ActivityController<MainScreenActivity> mMain;

    /**
     * Lets the requests still in flight end (the stand-in's log stays the same for a second), so
     * that none of them reaches the database after the test has closed it. Then drops the
     * LocalBroadcastManager singleton, which would otherwise hand the next test's API replies to
     * this test's screens (their database is closed by then).
     */
    // ------------------------------------------------------------------------------ J10 list

    @Test
    public void listShowsFirstPageNextPagesOnScrollAndRefreshes() {
        MainScreenActivity main = mainWithFirstPage();
        List<String> titles = eventTitles(main);
        // The first page holds ten rows in the back-end's order, so its first and last titles sit
        // at indexes 0 and 9.
        assertEquals("ExampleTenant Festival Season", titles.get(0));
        assertEquals("Indie Game Jam", titles.get(9));
        // The season is on today; Spring Jazz Night (2025) is past.
        assertEquals(main.getColor(R.color.present_events), timeColourOfRow(main, 0));
        assertEquals(main.getColor(R.color.past_events), timeColourOfRow(main, 1));

        scrollToEnd(listOf(main));
        // Dragging to the last row makes the list request page 2. The appended ten rows bring the
        // count to 20.
        AppHost.runUntil(() -> eventTitles(main).size() == 20);
        assertEquals("Photo Walk", eventTitles(main).get(10));
        // A count of exactly one shows that the scroll asked for page 2 once, not once per drag.
        assertEquals(1, requests("events?page=2"));

        shadowOf(main).clickMenuItem(R.id.ic_action_refresh);
        AppHost.runUntil(() -> eventTitles(main).size() == 10);
        // Refresh reloads page 1 and replaces the twenty rows with ten. page=1 is then logged
        // twice: once at launch and once on refresh.
        assertEquals(2, requests("events?page=1"));
    }

    @Test
    public void unreachableBackEndShowsStoredEventsAndStopsPaging() {
        MainScreenActivity main = mainWithFirstPage();
        BackendStandIn.stop();

        shadowOf(main).clickMenuItem(R.id.ic_action_refresh);
        // A fixed wait is used because no answer arrives that the test could wait for.
        AppHost.runFor(1500);
        // The ten events stored by the first load, newest start first.
        List<String> titles = eventTitles(main);
        assertEquals(10, titles.size());
        assertEquals("Indie Game Jam", titles.get(0));
        // The online order is reversed here: the online row 9 is stored row 0, and the online row
        // 0 is now last.
        assertEquals("ExampleTenant Festival Season", titles.get(9));

        BackendStandIn.start();
        scrollToEnd(listOf(main));
        AppHost.runFor(800);
        // Even with the back-end reachable again, reaching the end asks for no page 2. Paging
        // stays off after the failed load.
        assertEquals(0, requests("events?page=2"));
    }

    @Test
    public void rejectedTokenGoesBackToLogin() {
        Tools.saveAccessToken(context(), "expired-token");
        Tools.saveUserId(context(), 1);
        MainScreenActivity main = launch();
        AppHost.runUntil(main::isFinishing);
        assertNotNull(nextStarted(LoginActivity.class));
        // The refused token is cleared, not just left in place, as the main screen finishes and
        // the login screen starts.
        assertNull(Tools.getAccessToken(main));
    }

    // ---------------------------------------------------------------------------- J11 filter

    @Test
    public void filterSendsRangeAndNearMeAndShowsRange() {
        Location kyiv = new Location(LocationManager.GPS_PROVIDER);
        kyiv.setLatitude(50.45);
        kyiv.setLongitude(30.52);
        LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The same last location is set for both GPS and network providers, so whichever one the
        // app reads gives the same coordinates.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, kyiv);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, kyiv);

        MainScreenActivity main = mainWithFirstPage();
        filter(main, filter -> {
            // DatePicker months count from 0, so 0 is January here and 11 is December.
            pickDate(filter, R.id.ll_since_date, 2026, 0, 1);
            pickDate(filter, R.id.ll_to_date, 2026, 11, 31);
            assertEquals("01 Jan 2026", text(filter, R.id.tv_since_date));
            filter.findViewById(R.id.cb_near_me).performClick();
        });
        assertEquals("Since 01 Jan 2026 to 31 Dec 2026", text(main, R.id.tv_date_range_filter_events));
        AppHost.runUntil(() -> eventTitles(main).size() == 2);
        assertEquals(List.of("Craft Fair", "Film Premiere"), eventTitles(main));
        // The dates go out URL-encoded as yyyy/mm/dd, and the location goes out as
        // [longitude,latitude], so 30.52 comes before 50.45.
        assertEquals(1, requests("events?page=1&start_at_gt=2026%2F01%2F01&end_at_lt=2026%2F12%2F31"
                + "&near_location=%5B30.52%2C50.45%5D"));
    }

    /** A last page of one event keeps the list; only a list of one event in all opens it. */
    @Test
    public void lastPageOfOneEventKeepsTheList() {
        MainScreenActivity main = mainWithFirstPage();
        // Eleven events start from 19 Jul 2026 on: a page of ten, then a page of one.
        filter(main, filter -> {
            // Month 6 is July, which matches the 19 Jul 2026 in the comment above.
            pickDate(filter, R.id.ll_since_date, 2026, 6, 19);
            pickDate(filter, R.id.ll_to_date, 2027, 11, 31);
        });
        // The title check tells the filtered first page apart from the unfiltered one that was
        // already showing ten rows.
        AppHost.runUntil(() -> eventTitles(main).size() == 10 && eventTitles(main).get(0).equals("Yoga in the Park"));

        scrollToEnd(listOf(main));
        // The last page of one event is appended to the list, making eleven rows.
        AppHost.runUntil(() -> eventTitles(main).size() == 11);
        assertFalse(main.isFinishing());
        assertNoScreenStarted();
    }

    /** The list turned with the device keeps its rows, made for the new screen, and takes answers. */
    @Test
    public void turnedListKeepsItsRowsAndTakesAnswers() {
        mainWithFirstPage();
        // recreate() on mMain destroys the screen and builds a new one, as a device rotation does.
        MainScreenActivity turned = mMain.recreate().get();
        ListView list = listOf(turned);
        assertEquals("ExampleTenant Festival Season", eventTitles(turned).get(0));
        // Rows made after the turn must use the new activity as their context, not the destroyed
        // one.
        assertSame(turned, list.getAdapter().getView(0, null, list).getContext());
        // The turned screen asks for the page after the ten it holds.
        AppHost.runUntil(() -> eventTitles(turned).size() == 20);
    }

    @Test
    public void tapOnTheLoadingRowOpensNothing() {
        ListView list = listOf(mainWithFirstPage());
        ((AdapterEvents) list.getAdapter()).setVisibleFooter(true);
        scrollToEnd(list);
        // getChildAt counts only attached child views, so the last child is the bottom row on
        // screen after the scroll.
        AppHost.tap(list, list.getChildAt(list.getChildCount() - 1));
        assertNoScreenStarted();
    }

    @Test
    public void filterRefusesStartAfterEnd() {
        signedIn(1, "Olena Koval", OLENA);
        FilterEventsActivity filter = (FilterEventsActivity) AppHost.open(
                new Intent(context(), FilterEventsActivity.class));
        // Month 5 is June, so the start (2 June) falls one day after the end (1 June).
        pickDate(filter, R.id.ll_since_date, 2026, 5, 2);
        pickDate(filter, R.id.ll_to_date, 2026, 5, 1);
        // The filter shows an error toast and stays open instead of finishing with a result.
        shadowOf(filter).clickMenuItem(R.id.ic_action_apply_filter);
        assertEquals(filter.getString(R.string.error_start_and_end_time), ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
    }

    /** The Bluetooth prompt has its own request code, so its OK is no filter result. */
    @Test
    public void acceptedBluetoothPromptIsNotAFilterResult() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainScreenActivity main = mainWithFirstPage();
        // Passing null takes the first started intent of any kind. Here that is the system's
        // enable-Bluetooth prompt, which names no component.
        Intent prompt = nextStarted(null);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());

        // The prompt's OK carries an empty intent, which must not be read as a filter result.
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent());
        // The date-range label stays hidden, so no filter was applied.
        assertEquals(View.GONE, main.findViewById(R.id.tv_date_range_filter_events).getVisibility());
        // Accepting the prompt starts BeaconService.
        assertEquals(BeaconService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        AppHost.runFor(300);
        assertEquals(10, eventTitles(main).size());
        // Still a single page-1 request, so the OK did not reload the list.
        assertEquals(1, requests("events?page=1"));
    }

    // ---------------------------------------------------------------------------- J12 logout

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        // The device registered for pushes at an earlier start.
        Tools.savePushKey(context(), "push-key-of-this-device");
        MainScreenActivity main = mainWithFirstPage();
        // Tenant settings arrive asynchronously after the first page. Once they are stored,
        // exactly one alarm has been scheduled.
        AppHost.runUntil(() -> Tools.hasTenantSettings(main));
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Logout clears the token, the push key, the tenant settings and the alarm before it opens
        // the login screen and finishes.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertNull(Tools.getAccessToken(main));
        assertNull(Tools.getPushKey(main));
        assertFalse(Tools.hasTenantSettings(main));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNotNull(nextStarted(LoginActivity.class));
        assertTrue(main.isFinishing());
    }

    // ------------------------------------------------------------------ J13 event details

    @Test
    public void detailsGridOpensEachEntryAndIntroOnlyOnFirstRun() {
        EventDetailsActivity details = openEvent(0);
        // Row 0 is event 1, and its grid has four entries in this order.
        assertEquals(List.of("TIMELINE", "FESTIVAL GUIDE", "SHOP", "MAP"), gridTitles(details));
        // First run: the event's intro CMS page opens once the CMS list is in.
        Intent intro = nextStarted(CMSActivity.class);
        assertEquals(1010, intro.getIntExtra("cms_id", 0));
        assertEquals("About ExampleTenant", intro.getStringExtra("cms_title"));
        // Showing the intro once clears the first-run flag.
        assertFalse(Tools.isFirstRun(details));

        clickGrid(details, "TIMELINE");
        assertEquals(1, nextStarted(TimelineActivity.class).getIntExtra("event_id", 0));
        clickGrid(details, "FESTIVAL GUIDE");
        Intent guide = nextStarted(CMSActivity.class);
        assertEquals(1001, guide.getIntExtra("cms_id", 0));
        clickGrid(details, "SHOP");
        assertEquals(1, nextStarted(ListShopItemsActivity.class).getIntExtra("event_id", 0));
        clickGrid(details, "MAP");
        // MAP has no action: it only shows this toast and starts no screen.
        assertEquals("No actions", ShadowToast.getTextOfLatestToast());
        assertNoScreenStarted();

        // A second visit does not show the intro again.
        EventDetailsActivity again = (EventDetailsActivity) AppHost.open(
                new Intent(context(), EventDetailsActivity.class).putExtra("event_id", 1));
        // A second cms_items request proves the second visit loaded its own grid. The extra 300 ms
        // then gives an intro the chance to appear before the test checks that none did.
        AppHost.runUntil(() -> requests("events/1/cms_items") == 2 && gridTitles(again).size() == 4);
        AppHost.runFor(300);
        assertNoScreenStarted();
    }

    /** A swipe let go while the page still slides leaves the next tap to the entry. */
    @Test
    public void tapAfterASwipeLetGoDuringThePageSlideOpensTheEntry() {
        EventDetailsActivity details = openEvent(0);
        ViewGroup grid = gridWithSecondPage(details);
        // Every grid cell has the same width, so the first cell's width serves as the step for the
        // swipes and the expected scroll.
        float cell = grid.getChildAt(0).getWidth();
        // A swipe left by two cell widths turns to the next page. After the slide ends, the scroll
        // is three cell widths.
        swipe(grid, -2 * cell);
        slide(grid);
        assertEquals(3 * (int) cell, grid.getScrollX());
        // The second right swipe starts while the first one's slide is still running, because no
        // slide() call comes between them.
        swipe(grid, 2 * cell);
        swipe(grid, 2 * cell);
        slide(grid);
        // Both right swipes together bring the grid back to its first page.
        assertEquals(0, grid.getScrollX());

        // A tap on the first cell, TIMELINE.
        long t = SystemClock.uptimeMillis();
        float x = grid.getChildAt(0).getLeft() + cell / 2;
        // Down and up at the same point 50 ms apart make a tap.
        grid.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, new int[] {0}, new float[] {x}, cell / 2));
        grid.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, new int[] {0}, new float[] {x}, cell / 2));
        // Idling the main looper lets the posted click run, which starts the timeline.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, nextStarted(TimelineActivity.class).getIntExtra("event_id", 0));
    }

    /** When the first of two fingers lifts, the one left goes on and turns the page. */
    @Test
    public void secondFingerLeftAfterTheFirstLiftsTurnsThePage() {
        EventDetailsActivity details = openEvent(0);
        ViewGroup grid = gridWithSecondPage(details);
        float cell = grid.getChildAt(0).getWidth();
        // Both fingers come down on the empty end of the second row, the first lifts.
        float x = grid.getChildAt(2).getLeft() + cell / 2;
        float y = cell * 1.5f;
        long t = SystemClock.uptimeMillis();
        int[] both = {0, 1};
        float[] xs = {x, x + 2};
        grid.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, new int[] {0}, new float[] {x}, y));
        // The pointer index 1 is shifted into the action's index bits, so this event adds the
        // second finger (id 1).
        grid.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), both, xs, y));
        // POINTER_UP with no index bits means pointer index 0 lifts, which is finger id 0. The
        // finger with id 1 stays down.
        grid.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_POINTER_UP, both, xs, y));
        grid.dispatchTouchEvent(touch(t, t + 60, MotionEvent.ACTION_MOVE, new int[] {1}, new float[] {x + 1}, y));
        // The remaining finger first moves 1 px, then two cell widths left, and lets go. This is
        // the same distance as the left swipe above.
        grid.dispatchTouchEvent(touch(t, t + 80, MotionEvent.ACTION_MOVE, new int[] {1}, new float[] {x - 2 * cell}, y));
        grid.dispatchTouchEvent(touch(t, t + 100, MotionEvent.ACTION_UP, new int[] {1}, new float[] {x - 2 * cell}, y));
        slide(grid);
        // Three cell widths, the same next page a one-finger swipe reaches.
        assertEquals(3 * (int) cell, grid.getScrollX());
    }

    @Test
    public void offlineDetailsAddTheTimelineEntryAndOpenIt() {
        MainScreenActivity main = mainWithFirstPage();
        BackendStandIn.stop();
        EventDetailsActivity details = (EventDetailsActivity) AppHost.open(clickRow(main, 1));
        // Offline, the grid holds only the timeline entry, and the details screen opens that
        // timeline itself.
        AppHost.runUntil(() -> gridTitles(details).size() == 1);
        assertEquals(List.of("TIMELINE"), gridTitles(details));
        Intent timeline = nextStarted(TimelineActivity.class);
        assertEquals(2, timeline.getIntExtra("event_id", 0));
        assertEquals("Spring Jazz Night", timeline.getStringExtra("event_name"));
    }

    /** An event not stored yet, opened offline, has only the timeline entry and opens that event's timeline. */
    @Test
    public void unstoredEventOpenedOfflineOpensItsTimeline() {
        signedIn(1, "Olena Koval", OLENA);
        // The list was never loaded, so event 2 is not stored when the details screen opens
        // offline.
        BackendStandIn.stop();
        AppHost.open(new Intent(context(), EventDetailsActivity.class).putExtra("event_id", 2));
        // The test waits for any started screen, then checks that it is event 2's timeline.
        AppHost.runUntil(() -> shadowOf((Application) context()).peekNextStartedActivity() != null);
        assertEquals(2, nextStarted(TimelineActivity.class).getIntExtra("event_id", 0));
    }

    /** A turned details screen still gets its menu. */
    @Test
    public void turnedDetailsShowTheirMenu() {
        signedIn(1, "Olena Koval", OLENA);
        // As in openGuide, this records a returning user, so no intro screen starts during the
        // test.
        Tools.setFirstRun(context());
        Activity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(context(), EventDetailsActivity.class).putExtra("event_id", 1)).setup().recreate().get();
        AppHost.runUntil(() -> gridTitles(details).size() == 4);
    }

    @Test
    public void detailsOfAnEventTheBackEndRefusesStoreNoEvent() {
        signedIn(1, "Olena Koval", OLENA);
        AppHost.open(new Intent(context(), EventDetailsActivity.class).putExtra("event_id", 999));
        AppHost.runUntil(() -> BackendStandIn.log().contains("GET https://api.sample-app.example/events/999 -> 404"));
        // The extra 300 ms gives a late database write time to happen before the test checks that
        // no event was stored.
        AppHost.runFor(300);
        assertTrue(ORMUtilDB.getInstance().getAllEvents().isEmpty());
    }

    @Test
    public void upFromTheTimelineAndDetailsUpdatesTheEventRow() {
        MainScreenActivity main = mainWithFirstPage();
        // Row 0 starts with a non-zero unread count, so the final "0" shows the update really
        // happened.
        assertFalse("0".equals(unreadOfRow(main, 0)));
        Tools.setFirstRun(context());
        // A controller is kept so that Up can be delivered back to this screen with newIntent and
        // resume.
        ActivityController<EventDetailsActivity> details = Robolectric.buildActivity(
                EventDetailsActivity.class, clickRow(main, 0)).setup();
        AppHost.runUntil(() -> gridTitles(details.get()).size() == 4);
        clickGrid(details.get(), "TIMELINE");
        TimelineActivity timeline = (TimelineActivity) AppHost.open(nextStarted(TimelineActivity.class));

        // Up from the timeline starts the details screen again, and the test hands that intent to
        // the existing details screen.
        shadowOf(timeline).clickMenuItem(android.R.id.home);
        details.newIntent(nextStarted(EventDetailsActivity.class)).resume();
        shadowOf(details.get()).clickMenuItem(android.R.id.home);
        // Up from the details screen reaches the main screen the same way. The screen is paused
        // first, since a resumed activity cannot be resumed again.
        mMain.pause().newIntent(nextStarted(MainScreenActivity.class)).resume();
        assertEquals("0", unreadOfRow(main, 0));
    }

    // ----------------------------------------------------------------------------- J14 CMS

    @Test
    public void cmsFolderListsChildrenAndOpensItems() {
        CMSActivity guide = openGuide();
        ListView list = (ListView) guide.findViewById(android.R.id.list);
        // Folder 1001 has six children, which openEvent waited for in the database.
        AppHost.runUntil(() -> cmsTitles(list).size() == 6);
        assertEquals(List.of("Welcome", "Festival map", "Season trailer", "Tickets", "Programme (PDF)", "Venues"),
                cmsTitles(list));

        // Position 5 is the Venues folder, and its children replace the list.
        click(list, 5);
        AppHost.runUntil(() -> cmsTitles(list).contains("Main stage"));
        // The first row leads back to the parent folder and is followed by that folder's children.
        assertEquals(List.of("Up to FESTIVAL GUIDE", "Main stage", "Food court"), cmsTitles(list));
        // The back row is clicked on its own view and not through performItemClick, and this
        // brings the six parent rows back.
        list.getAdapter().getView(0, null, list).performClick();
        AppHost.runUntil(() -> cmsTitles(list).size() == 6);

        // Position 0 is the Welcome article, so CMS details open with its id.
        click(list, 0);
        Intent article = nextStarted(CMSDetailsActivity.class);
        assertEquals(1002, article.getIntExtra("cms_id", 0));
        assertEquals("Welcome", article.getStringExtra("cms_title"));
    }

    /** A folder turned with the device makes its rows for the new screen. */
    @Test
    public void turnedCmsFolderMakesItsRowsForTheNewScreen() {
        Tools.setFirstRun(context());
        clickGrid(openEvent(0), "FESTIVAL GUIDE");
        ActivityController<CMSActivity> guide = Robolectric.buildActivity(CMSActivity.class, nextStarted(CMSActivity.class)).setup();
        // The test waits until the folder's six rows show before turning the screen.
        AppHost.runUntil(() -> cmsTitles((ListView) guide.get().findViewById(android.R.id.list)).size() == 6);

        CMSActivity turned = guide.recreate().get();
        ListView list = (ListView) turned.findViewById(android.R.id.list);
        AppHost.runUntil(() -> cmsTitles(list).size() == 6);
        // After the turn, rows are made with the new activity as their context.
        assertSame(turned, list.getAdapter().getView(0, null, list).getContext());
    }

    @Test
    public void cmsDetailsShowEachKindOfItem() {
        openGuide();
        CMSDetailsActivity article = openCms(1002);
        assertEquals(View.VISIBLE, article.findViewById(R.id.ll_cms_article).getVisibility());
        assertEquals("Welcome", text(article, R.id.tv_title_cms_article));
        // The article text goes into a WebView added inside the container, and webIn reads it from
        // there.
        assertTrue(shadowOf(webIn(article, R.id.fl_text_cms_article)).getLastLoadDataWithBaseURL().data.contains("Welcome to"));

        CMSDetailsActivity image = openCms(1003);
        assertEquals("Festival map", text(image, R.id.tv_title_cms_image));
        View photo = image.findViewById(R.id.iv_photo_cms_image);
        // The photo is loaded asynchronously, so the test waits until the ImageView has a
        // drawable.
        AppHost.runUntil(() -> ((android.widget.ImageView) photo).getDrawable() != null);

        CMSDetailsActivity video = openCms(1004);
        video.findViewById(R.id.iv_video_frame_cms_video).performClick();
        Intent player = nextStarted(PlayerActivity.class);
        // Tapping the video frame opens the player with the item's video URL.
        assertEquals("https://media.upload-host.example/media/cms-1004-sd.mp4", player.getStringExtra("video_url"));

        CMSDetailsActivity url = openCms(1005);
        assertEquals("http://tickets.example.com/example-tenant", shadowOf(webIn(url, R.id.fl_url_cms)).getLastLoadedUrl());
        CMSDetailsActivity pdf = openCms(1006);
        // The PDF is not loaded directly: its URL is passed as the url parameter of the document
        // viewer address.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://media.upload-host.example/media/programme.pdf",
                shadowOf(webIn(pdf, R.id.fl_pdf_cms)).getLastLoadedUrl());
    }

    /** An article turned with the device shows its text again in the new screen. */
    @Test
    public void turnedCmsArticleShowsItsTextAgain() {
        openGuide();
        ActivityController<CMSDetailsActivity> article = Robolectric.buildActivity(CMSDetailsActivity.class,
                new Intent(context(), CMSDetailsActivity.class).putExtra("cms_id", 1002).putExtra("cms_title", "Welcome")).setup();
        CMSDetailsActivity turned = article.recreate().get();
        assertTrue(shadowOf(webIn(turned, R.id.fl_text_cms_article)).getLastLoadDataWithBaseURL().data.contains("Welcome to"));
    }

    // ------------------------------------------------------------------------------ helpers

    /** The launcher start of a signed-in user: the login screen forwards to the main screen. */
    private MainScreenActivity launch() {
        // A session is signed in only when no token exists, so a token a test saved itself, such
        // as a refused one, is kept.
        if (Tools.getAccessToken(context()) == null) {
            signedIn(1, "Olena Koval", OLENA);
        }
        // Opening the launcher intent shows the login screen. With a token present, it forwards to
        // the main screen.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        AppHost.open(launcher);
        // The main screen is built from the intent the login screen started and kept in mMain, so
        // tests can drive its lifecycle.
        mMain = Robolectric.buildActivity(MainScreenActivity.class, nextStarted(MainScreenActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mMain.get();
    }

    private MainScreenActivity mainWithFirstPage() {
        MainScreenActivity main = launch();
        AppHost.runUntil(() -> eventTitles(main).size() == 10);
        return main;
    }

    /** Event 1's details from the list, with its menu grid loaded. */
    private EventDetailsActivity openEvent(int row) {
        MainScreenActivity main = mainWithFirstPage();
        EventDetailsActivity details = (EventDetailsActivity) AppHost.open(clickRow(main, row));
        // The test waits until the grid has its four entries and the database holds the six
        // children of folder 1001, which openGuide and the CMS tests rely on.
        AppHost.runUntil(() -> gridTitles(details).size() == 4
                && ORMUtilDB.getInstance().getCMSMenuItemsByParentId(1001).size() == 6);
        // Screens the details screen posts, such as the first-run intro, get this time to start.
        AppHost.runFor(300);
        return details;
    }

    /** A returning user opens event 1's guide from its details screen. */
    private CMSActivity openGuide() {
        // This records a returning user, so the intro does not open in front of the guide.
        Tools.setFirstRun(context());
        EventDetailsActivity details = openEvent(0);
        clickGrid(details, "FESTIVAL GUIDE");
        return (CMSActivity) AppHost.open(nextStarted(CMSActivity.class));
    }

    private CMSDetailsActivity openCms(int id) {
        return (CMSDetailsActivity) AppHost.open(new Intent(context(), CMSDetailsActivity.class)
                .putExtra("cms_id", id).putExtra("cms_title", "item " + id));
    }

    /** The next activity the app started of this class (null: any), skipping others; null if none. */
    private static Intent nextStarted(Class<?> type) {
        Intent next;
        // getNextStartedActivity removes each intent it returns, so started screens of other
        // classes are skipped and lost.
        while ((next = shadowOf((Application) context()).getNextStartedActivity()) != null) {
            if (type == null || (next.getComponent() != null
                    && next.getComponent().getClassName().equals(type.getName())))
                return next;
        }
        // When a class is named and none was started, the test fails here. null is returned only
        // when type is null.
        if (type != null)
            throw new AssertionError("no " + type.getSimpleName() + " was started");
        return null;
    }

    private static ListView listOf(Activity main) {
        return (ListView) main.findViewById(R.id.lv_list_events);
    }

    private static List<String> eventTitles(Activity main) {
        List<String> titles = new ArrayList<>();
        ListView list = listOf(main);
        Adapter adapter = list.getAdapter();
        // A list without an adapter yet gives an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Only rows with the event layout showing are counted, so the loading footer never
            // appears as a title.
            if (row.findViewById(R.id.ll_event).getVisibility() == View.VISIBLE)
                titles.add(((TextView) row.findViewById(R.id.tv_title_event)).getText().toString());
        }
        return titles;
    }

    private static String unreadOfRow(Activity main, int position) {
        ListView list = listOf(main);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_count_unread_messages)).getText().toString();
    }

    private static int timeColourOfRow(Activity main, int position) {
        ListView list = listOf(main);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_time)).getCurrentTextColor();
    }

    /** Taps an event row; returns the details screen it starts. */
    private static Intent clickRow(Activity main, int position) {
        click(listOf(main), position);
        return nextStarted(EventDetailsActivity.class);
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list up until its last row shows, as a finger would. */
    private static void scrollToEnd(ListView list) {
        // At most 20 drags. Each drag starts 5 px above the bottom and moves in ten steps to y =
        // 10. For a list 800 px high, each step moves (795 - 10) / 10 = 78.5 px.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            long t = SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f;
            float bottom = list.getHeight() - 5f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
            for (int step = 1; step <= 10; step++)
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, MotionEvent.ACTION_MOVE, x,
                        bottom - step * (bottom - 10) / 10, 0));
            // The finger lifts at the same point the last move reached.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 10f, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> gridTitles(Activity details) {
        List<String> titles = new ArrayList<>();
        ViewGroup grid = (ViewGroup) details.findViewById(R.id.grid_menu);
        for (int i = 0; grid != null && i < grid.getChildCount(); i++)
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_title_menu_item)).getText().toString());
        return titles;
    }

    /** The details grid with three more cells, which make a second page. */
    private static ViewGroup gridWithSecondPage(Activity details) {
        ViewGroup grid = (ViewGroup) details.findViewById(R.id.grid_menu);
        // Three blank views added to the four entries make seven cells, enough to fill a second
        // page.
        for (int i = 0; i < 3; i++)
            grid.addView(new View(details));
        // 100 ms of main-looper time lets the grid lay out the new cells.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return grid;
    }

    /** A second passes and the next frame is drawn, which ends the page slide. */
    private static void slide(View grid) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll applies the scroller's final position after the time has passed.
        grid.computeScroll();
    }

    /** One finger drags across the first row of the grid by dx and lets go. */
    private static void swipe(ViewGroup grid, float dx) {
        float cell = grid.getChildAt(0).getWidth();
        // A left swipe (negative dx) starts half a cell from the right edge. A right swipe starts
        // at the middle of the first cell, so both stay inside the grid.
        float x = dx < 0 ? grid.getWidth() - cell / 2 : cell / 2;
        long t = SystemClock.uptimeMillis();
        int[] one = {0};
        // A down event and four moves 20 ms apart, each covering a quarter of dx.
        for (int step = 0; step <= 4; step++)
            grid.dispatchTouchEvent(touch(t, t + step * 20, step == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, one, new float[] {x + step * dx / 4}, cell / 2));
        // The finger lifts at the full distance 100 ms after it came down.
        grid.dispatchTouchEvent(touch(t, t + 100, MotionEvent.ACTION_UP, one, new float[] {x + dx}, cell / 2));
    }

    /** A touch event of the given fingers (pointer ids), all at height y. */
    private static MotionEvent touch(long down, long time, int action, int[] ids, float[] xs, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        // Apart from the pointer arrays, the arguments set meta state, button state, device, edge
        // flags, source and flags to 0, and both precisions to 1.
        return MotionEvent.obtain(down, time, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void clickGrid(Activity details, String title) {
        ViewGroup grid = (ViewGroup) details.findViewById(R.id.grid_menu);
        // A title not in the grid gives index -1. getChildAt then returns null and the click fails
        // with a NullPointerException.
        grid.getChildAt(gridTitles(details).indexOf(title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> cmsTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.tv_title_cms);
            // Folder rows carry tv_title_cms. The back row has only the standard text1 view, so
            // its text is read from there.
            titles.add((title != null ? title : (TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return titles;
    }

    /** Opens the filter from the list, lets choose set it, applies it and hands its result back. */
    private static void filter(MainScreenActivity main, Consumer<FilterEventsActivity> choose) {
        shadowOf(main).clickMenuItem(R.id.action_filter);
        Intent request = nextStarted(FilterEventsActivity.class);
        FilterEventsActivity filter = (FilterEventsActivity) AppHost.open(request);
        choose.accept(filter);
        shadowOf(filter).clickMenuItem(R.id.ic_action_apply_filter);
        assertTrue(filter.isFinishing());
        // The activities are not linked by a real back stack, so the filter's result code and
        // intent are handed to the main screen by hand.
        shadowOf(main).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    private static void pickDate(Activity filter, int field, int year, int month, int day) {
        filter.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the date picker that the click on the field opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Confirming through the positive button makes the screen receive the date, just as a user
        // would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.webkit.WebView webIn(Activity screen, int container) {
        // The WebView is the container's first child, so the container must already hold it when
        // this is called.
        return (android.webkit.WebView) ((ViewGroup) screen.findViewById(container)).getChildAt(0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** How many times the back-end answered 200 to GET of this path and query. */
    private static int requests(String pathAndQuery) {
        int n = 0;
        for (String line : BackendStandIn.log())
            if (line.equals("GET https://api.sample-app.example/" + pathAndQuery + " -> 200"))
                n++;
        return n;
    }

    /** No screen of the app was started (the system's Bluetooth prompt aside). */
    private static void assertNoScreenStarted() {
        Intent next;
        while ((next = nextStarted(null)) != null)
            assertNull(next.getComponent());
    }
}
