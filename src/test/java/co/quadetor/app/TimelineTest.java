package co.quadetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import co.quadetor.app.activity.ActionDetailsActivity;
import co.quadetor.app.activity.EventDetailsActivity;
import co.quadetor.app.activity.LoginActivity;
import co.quadetor.app.activity.PlayerActivity;
import co.quadetor.app.activity.TimelineActivity;
import co.quadetor.app.adapters.AdapterActions;
import co.quadetor.app.adapters.wrappers.ActionWrapper;
import co.quadetor.app.adapters.wrappers.SponsorWrapper;
import co.quadetor.app.fragments.ActionDetailsFragment;
import co.quadetor.app.fragments.ListActionsFragment;
import co.quadetor.app.utils.Tools;
import co.quadetor.stubs.BackendStandIn;
import co.quadetor.stubs.GeocoderStandIn;

/**
 * The event timeline (issue 8): the list with its pages, filters and sponsors, likes, the action
 * details with comments, deleting a post and the video player. Started from the event details
 * screen or from a push; the user is Olena (user 1), whose post is action 2.
 */
@Config(shadows = GeocoderStandIn.class)
public class TimelineTest extends AppTest {

    /**
     * This is the event name passed to the event details screen; the timeline and details action
     * bars must show it as their title.
     */
    private static final String EVENT = "ExampleTenant Festival Season";
    /** 20 actions of the first page and a sponsor after every 4. */
    private static final int FIRST_PAGE_ROWS = 25;

    /**
     * Controller of the timeline built by openTimeline. It is kept so that a test can drive the
     * lifecycle, as the sponsor test does with pause and stop. It is null in tests that open only
     * from a push.
     */
    private ActivityController<TimelineActivity> mTimeline;

    // ---------------------------------------------------------------------------------------------
    // J15 the list

    @Test
    public void timelineShowsFirstPageThenOlderPagesByDateCursorOnScroll() {
        // openTimeline returns only after the unfiltered list holds all 25 rows, so the first-page
        // checks need no wait of their own. The 25 are 20 actions plus 20 / 4 = 5 sponsor rows.
        TimelineActivity timeline = openTimeline();
        assertEquals(EVENT, timeline.getSupportActionBar().getTitle());
        // The action bar items show their words; the tab titles are dark on the light theme.
        View decor = timeline.getWindow().getDecorView();
        assertNotNull(findText(decor, "Refresh"));
        assertNotNull(findText(decor, "Add post"));
        // Color.luminance runs from 0 to 1; below 0.3 is taken as dark text on the light theme.
        assertTrue(Color.luminance(((TextView) findText(decor, "Official")).getCurrentTextColor()) < 0.3f);
        // Filter type 0 is the unfiltered list; list() finds its fragment by the
        // type_filter_actions argument.
        ListView list = list(timeline, 0).getListView();
        assertTrue(texts(row(list, 0)).contains(
                "Welcome to the ExampleTenant Festival Season! Follow the timeline for news."));

        // This is the worked count for the wait below: 32 actions with a sponsor after every 4 add
        // 8 sponsor rows, and 32 + 8 = 40.
        dragToEnd(list);
        // 32 actions and a sponsor after every 4 (while it loads, the list has a footer row).
        AppHost.runUntil(() -> list.getAdapter().getCount() == 40);
        // The next page starts at the oldest action received (23, 05:00), which comes again and
        // is skipped.
        assertTrue(BackendStandIn.log().contains("GET https://api.sample-app.example/events/1/actions"
                + "?date=2025-06-20%2005%3A00%3A00%20%2B0000&limit=20 -> 200"));
        // positionsWithText renders every adapter position, so an action repeated at the page
        // boundary would give 2 here instead of 1.
        assertEquals(1, positionsWithText(list, "What a line-up").size());
        assertEquals(1, positionsWithText(list, "See you next weekend").size());
    }

    @Test
    public void refreshShowsWhatChangedOnTheBackEnd() throws Exception {
        TimelineActivity timeline = openTimeline();
        ListView list = list(timeline, 0).getListView();
        // Row 2 is the video post, action 3, whose count starts at 0.
        assertEquals("0", likes(row(list, 2), R.id.tv_like_video_action));
        // Meanwhile Diego likes Marcus's video (action 3).
        java.net.HttpURLConnection like = (java.net.HttpURLConnection) new java.net.URL(
                "http://api.sample-app.example/events/1/actions/3/like").openConnection();
        like.setRequestMethod("PUT");
        like.setRequestProperty("Authorization", "Token " + BackendStandIn.tokenFor("diego@example.com"));
        assertEquals(200, like.getResponseCode());

        // clickMenuItem fires the refresh item as a tap on the action bar would.
        shadowOf(timeline).clickMenuItem(R.id.ic_action_refresh);
        AppHost.runUntil(() -> "1".equals(likes(row(list, 2), R.id.tv_like_video_action)));
        // The refresh reloads the first page only, so the row count stays at 25 instead of
        // growing.
        assertEquals(FIRST_PAGE_ROWS, list.getAdapter().getCount());
    }

    @Test
    public void filterTabsShowOfficialAndChallengeActions() {
        TimelineActivity timeline = openTimeline();

        // findText returns the tab title's TextView, and clicking it selects that tab.
        findText(timeline.getWindow().getDecorView(), "Official").performClick();
        // Filter type 1 is the list under the Official tab.
        ListView official = list(timeline, 1).getListView();
        AppHost.runUntil(() -> official.getAdapter().getCount() > 0);
        // actionIds drops sponsor rows, so only the action ids are compared, in list order.
        assertEquals(ids(1, 4, 5, 7, 8), actionIds(official));
        assertTrue(BackendStandIn.log().stream().anyMatch(l -> l.contains("&official=true -> 200")));

        findText(timeline.getWindow().getDecorView(), "Challenges").performClick();
        // The challenge list fragment may not exist or have a view right after the tap, so the
        // wait checks list(...) for null first.
        AppHost.runUntil(() -> list(timeline, 2) != null && list(timeline, 2).getListAdapter().getCount() > 0);
        assertEquals(ids(5, 6), actionIds(list(timeline, 2).getListView()));
    }

    @Test
    public void sponsorsInTheListCountImpressionsAndClicks() {
        TimelineActivity timeline = openTimeline();
        ListView list = list(timeline, 0).getListView();
        AdapterActions adapter = (AdapterActions) list(timeline, 0).getListAdapter();
        // Position 4 is the first sponsor row, after the actions at positions 0 to 3.
        int first = ((SponsorWrapper) adapter.getItem(4)).getId();
        row(list, 4);
        // The fifth sponsor row (24): binding it records the sponsor whose logo it shows.
        int recorded = adapter.getSponsorsIds().size();
        // Sponsor rows sit at positions 4, 9, 14, 19 and 24, so position 24 is the fifth one.
        adapter.getView(24, null, list);
        int shown = adapter.getSponsorsIds().get(recorded);

        // The tap must record exactly one click for the sponsor that row showed, and start a view
        // intent for the sponsor's URL.
        list.performItemClick(row(list, 24), 24, 0);
        AppHost.runUntil(() -> BackendStandIn.sponsorClicks(shown) == 1);
        Intent browser = shadowOf(timeline).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(((SponsorWrapper) adapter.getItem(24)).getUrl(), browser.getDataString());

        // Leaving the screen sends the impressions of the sponsor rows shown.
        mTimeline.pause().stop();
        // Both sponsors must have impressions: the one bound by the row layout and the one bound
        // by getView.
        AppHost.runUntil(() -> BackendStandIn.sponsorShows(first) > 0 && BackendStandIn.sponsorShows(shown) > 0);
    }

    /** The spinner row shown at the end while the next page loads takes no tap. */
    @Test
    public void tapOnTheLoadingRowOpensNothing() {
        TimelineActivity timeline = openTimeline();
        ListView list = list(timeline, 0).getListView();
        ((AdapterActions) list(timeline, 0).getListAdapter()).setVisibleFooter(true);
        // With the footer shown, position 25, just past the 25 content rows, is the spinner row;
        // tapping it must start no activity.
        AppHost.tap(list, row(list, FIRST_PAGE_ROWS));
        assertNull(shadowOf(timeline).getNextStartedActivity());
    }

    /** While the sponsors reload, the rows are the actions alone, each once and in order. */
    @Test
    public void rowsWhileSponsorsLoadAreTheActionsInOrder() {
        TimelineActivity timeline = openTimeline();
        ListView list = list(timeline, 0).getListView();
        AdapterActions adapter = (AdapterActions) list(timeline, 0).getListAdapter();
        List<Integer> ids = actionIds(list);
        // Position 23 is the last action row of the first page, because position 24 is a sponsor.
        List<String> last = texts(adapter.getView(FIRST_PAGE_ROWS - 2, null, list));

        // With sponsors loading, the adapter lists only the 20 actions. Position ids.size() - 1,
        // which is 19, is then the last action and must render the same texts that position 23
        // did.
        adapter.setLoadingSponsors(true);
        assertEquals(ids, actionIds(list));
        assertEquals(last, texts(adapter.getView(ids.size() - 1, null, list)));
    }

    /** A part of a multi-action that has no small layout, such as a map, is left out. */
    @Test
    public void multiActionRowSkipsAPartWithoutALayout() {
        TimelineActivity timeline = openTimeline();
        ListView list = list(timeline, 0).getListView();
        // This bare ActionWrapper of type MapAction is inserted as the second part of the
        // multi-action at position 10.
        ActionWrapper map = new ActionWrapper();
        map.setType("MapAction");
        ((ActionWrapper) list.getAdapter().getItem(10)).getListActions().add(1, map);

        // The row must still show the other parts' texts; the map part adds no view.
        List<String> shown = texts(list.getAdapter().getView(10, null, list));
        assertTrue(shown.containsAll(List.of("Diego Ramos", "Day one in three parts", "The crowd", "The encore")));
    }

    @Test
    public void expiredSignInOnTheTimelineGoesToLogin() {
        Tools.saveAccessToken(context(), "expired-token");
        // An event-start push with action id 0 opens the event's timeline.
        Activity timeline = openFromPush("event_start_notification", 0);
        AppHost.runUntil(() -> {
            // getNextStartedActivity removes the intent it returns, so each poll looks at the next
            // started activity until one targets LoginActivity.
            Intent next = shadowOf(timeline).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    @Test
    public void pushOpensTheEventTimeline() {
        signedIn(1, "Olena Koval", "olena@example.com");
        TimelineActivity timeline = (TimelineActivity) openFromPush("event_start_notification", 0);
        // The activity opened from the notification is cast to TimelineActivity, and the test
        // waits for the full first page of 25 rows.
        AppHost.runUntil(() -> list(timeline, 0).getListAdapter().getCount() == FIRST_PAGE_ROWS);
        assertTrue(texts(row(list(timeline, 0).getListView(), 1)).contains("Main stage at sunset"));
    }

    // ---------------------------------------------------------------------------------------------
    // J16 likes

    @Test
    public void likeAndUnlikeFromARow() {
        TimelineActivity timeline = openTimeline();
        ListView list = list(timeline, 0).getListView();
        // Row 1 is action 2, the signed-in user's own photo post, with 3 likes at the start.
        assertEquals("3", likes(row(list, 1), R.id.tv_like_photo_action));

        row(list, 1).findViewById(R.id.ll_like_photo_action).performClick();
        assertEquals("You like this", ShadowToast.getTextOfLatestToast());
        AppHost.runUntil(() -> "4".equals(likes(row(list, 1), R.id.tv_like_photo_action)));
        assertTrue(BackendStandIn.log().contains("like 2 by olena@example.com"));
        assertHeart(true, row(list, 1).findViewById(R.id.iv_like_photo_action));

        // A second tap on the same control undoes the like, bringing the count back to 3 and the
        // heart to inactive.
        row(list, 1).findViewById(R.id.ll_like_photo_action).performClick();
        assertEquals("You no longer like this", ShadowToast.getTextOfLatestToast());
        AppHost.runUntil(() -> "3".equals(likes(row(list, 1), R.id.tv_like_photo_action)));
        assertHeart(false, row(list, 1).findViewById(R.id.iv_like_photo_action));
    }

    @Test
    public void unlikeInDetailsShowsInTheListAfterUp() {
        TimelineActivity timeline = openTimeline();
        ListView list = list(timeline, 0).getListView();
        // Row 0 is action 1, which the signed-in user already likes, as the active heart checked
        // below shows.
        ActionDetailsActivity details = openDetails(timeline, 0);
        // The list passes the event on (mend), which the details use for Up.
        assertEquals(1, details.getIntent().getIntExtra("event_id", 0));
        assertHeart(true, details.findViewById(R.id.iv_like_text_action));

        details.findViewById(R.id.ll_like_text_action).performClick();
        assertEquals("You no longer like this", ShadowToast.getTextOfLatestToast());
        AppHost.runUntil(() -> BackendStandIn.log().contains("unlike 1 by olena@example.com"));
        AppHost.runUntil(() -> !isHeartActive(details.findViewById(R.id.iv_like_text_action)));

        // android.R.id.home is the Up button; the details answer it by starting TimelineActivity
        // with the event id.
        shadowOf(details).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(details).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(1, up.getIntExtra("event_id", 0));
        // The Up intent reaches the existing timeline through onNewIntent, and the asserts follow
        // without a wait. The row must therefore show the unliked state as soon as the intent is
        // delivered.
        new Instrumentation().callActivityOnNewIntent(timeline, up);
        assertEquals("1", likes(row(list, 0), R.id.tv_like_text_action));
        assertHeart(false, row(list, 0).findViewById(R.id.iv_like_text_action));
    }

    // ---------------------------------------------------------------------------------------------
    // J17 details

    @Test
    public void detailsShowEachActionType() {
        TimelineActivity timeline = openTimeline();

        // openDetails taps the unfiltered row at the given position: 0 is the message, 1 the
        // photo, 5 the challenge and 10 the multi-action.
        ActionDetailsActivity message = openDetails(timeline, 0);
        assertEquals(EVENT, message.getSupportActionBar().getTitle());
        assertSection(message, R.id.ll_text_action, "ExampleTenant Team",
                "Welcome to the ExampleTenant Festival Season! Follow the timeline for news.");

        ActionDetailsActivity photo = openDetails(timeline, 1);
        assertSection(photo, R.id.ll_photo_action, "Olena Koval", "Main stage at sunset");
        ImageView image = (ImageView) photo.findViewById(R.id.iv_image_photo_action);
        // The photo loads asynchronously, so the matrix is read only once a drawable is set.
        AppHost.runUntil(() -> image.getDrawable() != null);
        float fitted = scale(image);
        doubleTap(image);
        // A double tap must double the fitted scale, within 0.01. For example, a fitted scale of
        // 0.75 must become 1.5.
        assertEquals(2 * fitted, scale(image), 0.01f);

        ActionDetailsActivity challenge = openDetails(timeline, 5);
        assertSection(challenge, R.id.ll_challenge_action, "Photo challenge: snap the festival mascot!");

        ActionDetailsActivity multi = openDetails(timeline, 10);
        assertSection(multi, R.id.ll_multi_action, "Diego Ramos", "Day one in three parts", "The crowd", "The encore");
    }

    @Test
    public void videoPosterPlaysTheVideoSizedToIt() {
        TimelineActivity timeline = openTimeline();
        ActionDetailsActivity details = openDetails(timeline, 2);
        assertSection(details, R.id.ll_video_action, "Marcus Webb", "Opening parade");

        // The poster tap starts PlayerActivity; openStarted opens the next activity that the
        // details started.
        details.findViewById(R.id.iv_image_video_action).performClick();
        Activity player = AppHost.openStarted(details);
        assertTrue(player instanceof PlayerActivity);
        VideoView video = (VideoView) player.findViewById(R.id.vv_player);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("https://media.upload-host.example/media/video-3.mp4", shadow.getVideoURIString());
        // START means the shadowed VideoView was told to play.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // The video takes the full screen width, and its height follows 640 by 360. On a 480 pixel
        // wide screen that is 480 * 360 / 640 = 270, multiplied before dividing so no precision is
        // lost.
        int width = player.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, video.getLayoutParams().width);
        assertEquals(width * 360 / 640, video.getLayoutParams().height);
    }

    @Test
    public void mapSectionPutsTheMarkerOnTheMap() {
        // The device configuration's GL ES version, named glEs2 here, is set on the shadowed
        // ActivityManager before any screen opens, so the map section is built under it.
        ConfigurationInfo glEs2 = new ConfigurationInfo();
        glEs2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(glEs2);
        TimelineActivity timeline = openTimeline();
        ActionDetailsActivity details = openDetails(timeline, 3);
        assertSection(details, R.id.ll_map_action, "Khreshchatyk St 1, Kyiv");

        // The map is the child fragment tagged map inside the details fragment.
        SupportMapFragment map = (SupportMapFragment) fragment(details, ActionDetailsFragment.class)
                .getChildFragmentManager().findFragmentByTag("map");
        // The map and its marker can appear after the fragment, so both are waited for, and
        // exactly one marker must be present.
        AppHost.runUntil(() -> map.getMap() != null && map.getMap().getMarkers().size() == 1);
        MarkerOptions marker = map.getMap().getMarkers().get(0);
        // Coordinates are compared within 1e-6 degrees.
        assertEquals(50.4501, marker.getPosition().latitude, 1e-6);
        assertEquals(30.5234, marker.getPosition().longitude, 1e-6);
        assertEquals("Khreshchatyk St 1, Kyiv", marker.getTitle());
    }

    /** Turned with the device, the map section marks the new screen's map. */
    @Test
    public void turnedMapSectionMarksTheNewMap() {
        ConfigurationInfo glEs2 = new ConfigurationInfo();
        glEs2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(glEs2);
        // detailsController keeps the controller, so that recreate can turn the screen.
        ActivityController<ActionDetailsActivity> details = detailsController(openTimeline(), 3);
        AppHost.runUntil(() -> map(details.get()).getMap().getMarkers().size() == 1);

        // recreate destroys the activity and builds a new one, as on a configuration change;
        // map(turned) then looks up the new instance's map.
        ActionDetailsActivity turned = details.recreate().get();
        AppHost.runUntil(() -> map(turned).getMap().getMarkers().size() == 1);
        assertEquals("Khreshchatyk St 1, Kyiv", map(turned).getMap().getMarkers().get(0).getTitle());
    }

    @Test
    public void shopActionShowsItsItemWithImages() {
        TimelineActivity timeline = openTimeline();
        ListView list = list(timeline, 0).getListView();
        // Row 8 is the shop action; its details button, not a row tap, opens the details.
        row(list, 8).findViewById(R.id.btn_details).performClick();
        ActionDetailsActivity details = (ActionDetailsActivity) AppHost.openStarted(timeline);
        // The title is waited for, since it must become the item's name rather than the event's.
        AppHost.runUntil(() -> "Festival T-shirt".contentEquals(details.getSupportActionBar().getTitle()));
        assertSection(details, R.id.ll_shop_action, "Organic cotton, festival logo on the front.", "$ 25.00");

        ViewGroup strip = (ViewGroup) details.findViewById(R.id.twv_preview_items_shop_action);
        // The strip's first child holds one view per thumbnail, two for this item.
        ViewGroup thumbnails = (ViewGroup) strip.getChildAt(0);
        assertEquals(2, thumbnails.getChildCount());
        thumbnails.getChildAt(1).performClick();
        AppHost.runUntil(() -> BackendStandIn.log().contains(
                "GET http://api.sample-app.example/images/shop-1-2-640x360.png -> 200"));
    }

    @Test
    public void shareGoesThroughTheChooserAndLinksOpen() {
        TimelineActivity timeline = openTimeline();
        ListView list = list(timeline, 0).getListView();
        // The programme message's position is looked up by its text rather than fixed.
        int programme = positionsWithText(list, "Programme: http://example.com/festival-programme").get(0);
        // clickLink requires exactly one ClickableSpan in the description and fires it as a tap
        // would.
        clickLink((TextView) row(list, programme).findViewById(R.id.tv_description_text_action));
        assertEquals("http://example.com/festival-programme",
                shadowOf(timeline).getNextStartedActivity().getDataString());

        ActionDetailsActivity details = openDetails(timeline, programme);
        clickLink((TextView) details.findViewById(R.id.tv_description_text_action));
        assertEquals("http://example.com/festival-programme",
                shadowOf(details).getNextStartedActivity().getDataString());

        // Sharing wraps a send intent in a chooser titled Send to; the inner intent carries the
        // message text.
        details.findViewById(R.id.ll_share_text_action).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Programme: http://example.com/festival-programme", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void missingActionFromAPushShowsANetworkError() {
        signedIn(1, "Olena Koval", "olena@example.com");
        openFromPush("like_notification", 999);
        AppHost.runUntil(() -> "Network connection error. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BackendStandIn.log().contains("GET https://api.sample-app.example/events/1/actions/999 -> 404"));
    }

    // ---------------------------------------------------------------------------------------------
    // J18 comments

    @Test
    public void commentPushOpensTheCommentsAndPostingAddsOne() {
        signedIn(1, "Olena Koval", "olena@example.com");
        // A comment push for action 2 opens the details with the comments.
        Activity details = openFromPush("comment_notification", 2);
        // Not stored yet on this device: the action is fetched from its event.
        AppHost.runUntil(() -> BackendStandIn.log().contains(
                "GET https://api.sample-app.example/events/1/actions/2 -> 200"));
        ListView comments = (ListView) details.findViewById(R.id.lv_list_comments);
        AppHost.runUntil(() -> comments.getAdapter().getCount() == 2);
        assertTrue(comments.isShown());
        assertTrue(texts(comments).contains("Gorgeous!"));

        EditText input = (EditText) details.findViewById(R.id.et_text_comment);
        // An empty text is refused on the device with a toast, which is checked without waiting.
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("The comment is empty", ShadowToast.getTextOfLatestToast());
        // Text made only of spaces gets past that check. The toast that follows is waited for, as
        // it comes from a send that fails.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppHost.runUntil(() -> "The comment could not be sent".equals(ShadowToast.getTextOfLatestToast()));

        input.setText("See you at the main stage");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppHost.runUntil(() -> comments.getAdapter().getCount() == 3);
        // The new comment's id varies, so the log line is matched with a \d+ pattern.
        assertTrue(BackendStandIn.log().stream().anyMatch(l -> l.matches("comment \\d+ on 2 by olena@example.com")));
        // A layout pass brings the new third row into the list's children before texts walks them.
        comments.layout(comments.getLeft(), comments.getTop(), comments.getRight(), comments.getBottom());
        assertTrue(texts(comments).contains("See you at the main stage"));
    }

    /** Comments turned with the device are made for the new screen and take a posted one. */
    @Test
    public void turnedCommentsShowAPostedComment() {
        // The details for row 1 (action 2) are recreated, as on turning the device.
        ActionDetailsActivity turned = detailsController(openTimeline(), 1).recreate().get();
        ListView comments = (ListView) turned.findViewById(R.id.lv_list_comments);
        AppHost.runUntil(() -> comments.getAdapter().getCount() == 2);
        // Rows must be inflated with the recreated activity as their context, not the destroyed
        // one.
        assertSame(turned, comments.getAdapter().getView(0, null, comments).getContext());

        EditText input = (EditText) turned.findViewById(R.id.et_text_comment);
        input.setText("Seen from the side");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A comment posted on the turned screen must reach its list, going from two rows to three.
        AppHost.runUntil(() -> comments.getAdapter().getCount() == 3);
    }

    // ---------------------------------------------------------------------------------------------
    // J19 delete

    @Test
    public void longPressDeletesOwnPostOnlyAfterConfirming() {
        TimelineActivity timeline = openTimeline();
        ListView list = list(timeline, 0).getListView();

        // Someone else's post: no delete offered.
        assertTrue(row(list, 0).performLongClick());
        // The long press was consumed, yet another user's post must get no confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        row(list, 1).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove this post?", shadowOf(confirm).getMessage().toString());
        // Cancel must keep the post; runFor gives any delete time to happen before the row is
        // checked.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.runFor(300);
        assertTrue(actionIds(list).contains(2));

        row(list, 1).performLongClick();
        // Confirming must remove action 2 from the list, log exactly one DELETE and attribute the
        // delete to the signed-in user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> !actionIds(list).contains(2));
        assertTrue(BackendStandIn.log().contains("delete 2 by olena@example.com"));
        assertEquals(1, BackendStandIn.log().stream().filter(l -> l.startsWith("DELETE")).count());
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    /**
     * Requests still running on the services' threads would store into this test's database
     * after the base class has closed it; they finish first. The screens of this test stay
     * registered with the static LocalBroadcastManager and would get the API answers of the next
     * test, so it is dropped like the app's other singletons.
     */
    /** Olena opens the festival's details screen and taps its Timeline menu item. */
    private TimelineActivity openTimeline() {
        // The user is signed in and the first run marked done before any screen opens, so nothing
        // opens over the event details or the timeline.
        signedIn(1, "Olena Koval", "olena@example.com");
        // Not the first run, so the event's intro page does not open over the timeline.
        Tools.setFirstRun(context());
        Intent intent = new Intent(context(), EventDetailsActivity.class)
                .putExtra("event_id", 1).putExtra("event_name", EVENT);
        Activity eventDetails = AppHost.open(intent);
        // TIMELINE appears once the event details are loaded, so it is waited for before it is
        // looked up.
        AppHost.runUntil(() -> findText(eventDetails.getWindow().getDecorView(), "TIMELINE") != null);
        View item = findText(eventDetails.getWindow().getDecorView(), "TIMELINE");
        // The matching TextView may have no click listener of its own, so the walk climbs parents
        // up to the first view that has one.
        while (!item.hasOnClickListeners())
            item = (View) item.getParent();
        item.performClick();
        // Opened like AppHost.openStarted, keeping the controller to leave the screen later.
        mTimeline = Robolectric.buildActivity(TimelineActivity.class,
                shadowOf(eventDetails).getNextStartedActivity()).setup();
        TimelineActivity timeline = mTimeline.get();
        // The helper returns only once the unfiltered list holds the 25 first-page rows, so
        // callers can index positions 0 to 24.
        AppHost.runUntil(() -> list(timeline, 0).getListAdapter().getCount() == FIRST_PAGE_ROWS);
        return timeline;
    }

    /** A push arrives with the given type for event 1, the user taps its notification. */
    private Activity openFromPush(String type, int actionId) {
        // A C2DM receive broadcast is built for this package only. Its message JSON carries the
        // push type, event 1, the action id and the event title.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(context().getPackageName())
                .putExtra("message", "{\"alert\":\"News\",\"other\":{\"push_type\":\"" + type
                        + "\",\"event_id\":1,\"action_id\":" + actionId + ",\"comment_id\":0,"
                        + "\"event_title\":\"" + EVENT + "\"}}");
        context().sendBroadcast(message);
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver must post a notification; the first one is taken as the one the user taps.
        AppHost.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // getSavedIntent gives the intent held by the notification's PendingIntent, which AppHost
        // then opens.
        return AppHost.open(shadowOf(notification.contentIntent).getSavedIntent());
    }

    /** Taps the row of the unfiltered list and waits for the details to show the action. */
    private ActionDetailsActivity openDetails(TimelineActivity timeline, int position) {
        ListView list = list(timeline, 0).getListView();
        // performItemClick calls the list's item listener with the laid-out row view and the
        // adapter's id, as a tap would.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        ActionDetailsActivity details = (ActionDetailsActivity) AppHost.openStarted(timeline);
        // sv_content is shown once the action is displayed, so callers can assert on its sections
        // right away.
        AppHost.runUntil(() -> details.findViewById(R.id.sv_content).isShown());
        return details;
    }

    /** Taps the row of the unfiltered list; the details open under a controller, to turn them. */
    private static ActivityController<ActionDetailsActivity> detailsController(TimelineActivity timeline, int position) {
        // This works like openDetails, but builds the activity from the started intent itself so
        // that the caller keeps its controller.
        ListView list = list(timeline, 0).getListView();
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        ActivityController<ActionDetailsActivity> details = Robolectric.buildActivity(ActionDetailsActivity.class,
                shadowOf(timeline).getNextStartedActivity()).setup();
        AppHost.runUntil(() -> details.get().findViewById(R.id.sv_content).isShown());
        return details;
    }

    /**
     * The map is the child fragment tagged map, and findFragmentByTag returns null until it
     * exists. fragment() fails the test if the details fragment is missing.
     */
    private static SupportMapFragment map(ActionDetailsActivity details) {
        return (SupportMapFragment) fragment(details, ActionDetailsFragment.class)
                .getChildFragmentManager().findFragmentByTag("map");
    }

    /**
     * Returns the list fragment whose type_filter_actions argument equals type and whose view
     * exists, or null; the waits that check for null depend on this.
     */
    private static ListActionsFragment list(TimelineActivity timeline, int type) {
        for (Fragment fragment : timeline.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ListActionsFragment && fragment.getView() != null
                    && fragment.getArguments().getInt("type_filter_actions") == type)
                return (ListActionsFragment) fragment;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(ActionDetailsActivity details, Class<T> type) {
        // The first fragment of the given class is returned, and the test fails with an
        // AssertionError if there is none.
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return (T) fragment;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Scrolls the list so the row is laid out, as the user would, and returns its view. */
    private static View row(ListView list, int position) {
        // setSelection, then an exact measure and a layout at the current size, bring the position
        // into the children. The child index is offset by getFirstVisiblePosition, and getChildAt
        // gives null if the row is still out of range.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Drags the list slowly up to its last row and lets go (no fling), as a user scrolls. */
    private static void dragToEnd(ListView list) {
        // This is a single gesture: a down 5 pixels above the bottom, then moves of 40 pixels up
        // every 100 ms until the last row is visible, at most 1000 steps.
        long down = SystemClock.uptimeMillis();
        long time = down;
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 1000 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            time += 100;
            y -= 40;
            list.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // A final move after 1000 ms without movement leaves no velocity, so the up ends the drag
        // without a fling.
        time += 1000;
        list.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, time + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void doubleTap(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Two taps are sent 150 ms apart, each 50 ms long. times[i / 2 * 2] gives every event the
        // down time of its own tap: i 0 and 1 use 0, and i 2 and 3 use 150.
        long[] times = {0, 50, 150, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            long down = time + times[i / 2 * 2];
            view.dispatchTouchEvent(MotionEvent.obtain(down, time + times[i], actions[i], x, y, 0));
        }
    }

    private static float scale(ImageView image) {
        // getValues fills the nine entries of the 3x3 matrix; MSCALE_X is the horizontal scale.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static void clickLink(TextView text) {
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(text);
    }

    private static void assertSection(Activity details, int sectionId, String... texts) {
        // The section must be shown, and each expected text must equal the whole text of some
        // visible TextView in it, not just a substring.
        View section = details.findViewById(sectionId);
        assertTrue(section.isShown());
        List<String> shown = texts(section);
        for (String text : texts)
            assertTrue(text + " not in " + shown, shown.contains(text));
    }

    private static String likes(View row, int countId) {
        return ((TextView) row.findViewById(countId)).getText().toString();
    }

    private static boolean isHeartActive(View heart) {
        // The drawable's source resource is compared with icon_like_active through the Robolectric
        // shadow.
        return shadowOf(((ImageView) heart).getDrawable()).getCreatedFromResId() == R.drawable.icon_like_active;
    }

    private static void assertHeart(boolean active, View heart) {
        assertNotNull(heart);
        assertEquals(active, isHeartActive(heart));
    }

    private static List<Integer> actionIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // Items that are not ActionWrapper, such as sponsor rows, are skipped, so positions and
        // ids do not line up.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ActionWrapper)
                ids.add(((ActionWrapper) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private static List<Integer> ids(Integer... ids) {
        // Arrays.asList returns a fixed-size list. List equality compares elements in order, so it
        // equals the ArrayList built by actionIds.
        return java.util.Arrays.asList(ids);
    }

    private static List<Integer> positionsWithText(ListView list, String text) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position is rendered fresh with getView(i, null, list), which covers rows off
            // screen but inflates every one of them.
            if (texts(list.getAdapter().getView(i, null, list)).contains(text))
                positions.add(i);
        }
        return positions;
    }

    /**
     * A depth-first search over visible views for a TextView whose text equals the string exactly.
     * It returns the first match or null.
     */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Visible TextViews with non-empty text are gathered in depth-first order, and a hidden
        // parent hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), out);
        }
    }
}
