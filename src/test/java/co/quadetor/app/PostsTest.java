/*
 * Drives the post flow end to end on Robolectric: it opens an event's timeline, taps add, fills
 * the create screen with text and with media from a faked camera app or from the app's own
 * galleries, saves, and hands the create screen's result back to the timeline, which sends the
 * actions to BackendStandIn. device() runs before each test; it fakes mounted storage, a camera
 * activity that answers both capture intents, and MediaStoreStandIn under the media store's
 * authority, so paths and content addresses convert both ways. mTimeline, set by openTimeline(),
 * is the state the helpers share, so that call must come first. Progress is seen by polling with
 * AppHost.runUntil over the back-end's log, the rows stored through ORMUtilDB and the drawn rows.
 */
package co.quadetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import co.quadetor.app.activity.CreatePostActivity;
import co.quadetor.app.activity.GalleryPhotosActivity;
import co.quadetor.app.activity.GalleryVideosActivity;
import co.quadetor.app.activity.ListOfflineActionsActivity;
import co.quadetor.app.activity.MainScreenActivity;
import co.quadetor.app.activity.TimelineActivity;
import co.quadetor.app.adapters.AdapterActions;
import co.quadetor.app.adapters.wrappers.GalleryItemWrapper;
import co.quadetor.app.adapters.wrappers.ActionWrapper;
import co.quadetor.app.fragments.ListActionsFragment;
import co.quadetor.app.structs.ActionStruct;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.stubs.BackendStandIn;

/**
 * J20: writing a post on the timeline (text, photos and videos from the camera or the app's own
 * galleries), sending it to the back-end and resending what could not be sent.
 */
public class PostsTest extends AppTest {

    /**
     * The event name the timeline is opened with; the create screen's action bar must show it.
     */
    private static final String EVENT = "ExampleTenant Festival Season";

    /**
     * Null until openTimeline sets it; every helper that reads it needs that call first.
     */
    private TimelineActivity mTimeline;

    /** The device has mounted storage, a media store and a camera app for photos and videos. */
    @Before
    public void device() {
        // With storage mounted the app can write camera files and scan DCIM for its galleries.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        // A camera feature plus an activity with default-category filters for both capture actions
        // lets the app's implicit capture intents resolve.
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
        IntentFilter video = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        video.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, video);
        // Every media store query, insert and call from the app or from the test now reaches
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /**
     * A new process has no receivers of the last one: LocalBroadcastManager is a static singleton
     * that AppTest does not reset, so the timeline of an earlier test would still hear this one's
     * broadcasts and reach a closed database.
     */
    @Test
    public void postWithTextPhotoAndVideoGoesToTheBackEndAndBackIntoTheTimeline() throws Exception {
        // Threads alive before the test are remembered, so the last check looks only at service
        // threads that this test started.
        Set<Thread> earlierThreads = Thread.getAllStackTraces().keySet();
        openTimeline();
        Intent createIntent = clickAddPost();
        CreatePostActivity create = (CreatePostActivity) AppHost.open(createIntent);
        assertEquals(EVENT, create.getSupportActionBar().getTitle());

        ((EditText) create.findViewById(R.id.et_subject_new_post)).setText("Mascot hunt");
        // The photo becomes row 0, which commentRow comments next.
        addCameraPhoto(create);
        commentRow(create, 0, "Found him by the stage");
        // The video becomes row 1, hence the file name read from child 1.
        addGalleryFile(create, R.id.btn_add_video, dcimFile("Camera/clip.mp4"));
        assertEquals(2, items(create).getChildCount());
        assertEquals("clip.mp4", ((TextView) items(create).getChildAt(1).findViewById(R.id.tv_file_name)).getText());

        Intent result = save(create);
        List<Integer> ids = result.getIntegerArrayListExtra("list_id_actions");
        // Three local ids: the message, the photo and the video.
        assertEquals(3, ids.size());
        // Delivering the result to the timeline is what starts the sending.
        shadowOf(mTimeline).receiveResult(createIntent, Activity.RESULT_OK, result);

        // The message through the API, the photo and the video as multipart to the upload host.
        AppHost.runUntil(() -> posts().size() == 3 && timelineRow("Mascot hunt") != null
                && timelineRow("Mascot hunt").getListActions().size() == 3);
        // The message goes through the API host; the log line must match exactly, including the
        // 200 returned.
        assertTrue(BackendStandIn.log().contains("POST https://api.sample-app.example/events/1/actions -> 200"));
        assertTrue(posts().stream().anyMatch(l -> l.contains("MessageAction")));
        // Exactly two uploads go to the upload host, one for the photo and one for the video.
        assertEquals(2, BackendStandIn.log().stream()
                .filter("POST https://media.upload-host.example/events/1/actions -> 200"::equals).count());
        assertTrue(posts().stream().anyMatch(l -> l.contains("PhotoAction")));
        assertTrue(posts().stream().anyMatch(l -> l.contains("SproutVideoAction")));

        // Each local action now holds its server id; nothing is left to send.
        for (int id : ids)
            assertTrue(ORMUtilDB.getInstance().getActionById(id, true).getId() > 0);
        // No unshipped actions left for event 1 means every local row has its server id.
        assertEquals(0, ORMUtilDB.getInstance().getUnshippedActions(1).size());
        // The offline item hides once nothing is left to send, so this waits for the timeline to
        // notice.
        AppHost.runUntil(() -> !offlineItemVisible());
        ActionWrapper post = timelineRow("Mascot hunt");
        // The three actions come back as one timeline row of type MultiAction, and the photo's
        // comment is the message of one of its parts.
        assertEquals("MultiAction", post.getType());
        assertTrue(post.getListActions().stream().anyMatch(a -> "Found him by the stage".equals(a.getMessage())));
        AppHost.runUntil(() -> timelineTexts().contains("Mascot hunt"));
        // The services stop once all is sent, and none leaves its thread behind.
        List<String> services = Arrays.asList("ApiService", "ImageUploadingService", "VideoUploadingService");
        // Waits until no thread named after one of the three services is left that was not there
        // before the test.
        AppHost.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> services.contains(t.getName()) && !earlierThreads.contains(t)));
    }

    @Test
    public void takingAChallengeAnswersIt() throws Exception {
        openTimeline();
        AdapterActions adapter = timelineAdapter();
        // Scans the adapter's real items for the action with id 5; -1 is kept if none matches, and
        // the last match wins.
        int position = -1;
        for (int i = 0; i < adapter.getRealSize(); i++)
            if (adapter.getItem(i) instanceof ActionWrapper && ((ActionWrapper) adapter.getItem(i)).getId() == 5)
                position = i;
        // The row is drawn straight from the adapter, so its button can be clicked whether or not
        // the list has laid it out.
        View row = adapter.getView(position, null, timelineList().getListView());
        row.findViewById(R.id.btn_take_challenge).performClick();
        Intent createIntent = shadowOf(mTimeline).getNextStartedActivity();
        // The challenge id travels to the create screen as an extra.
        assertEquals(5, createIntent.getIntExtra("challenge_id", 0));
        CreatePostActivity create = (CreatePostActivity) AppHost.open(createIntent);

        addGalleryFile(create, R.id.btn_add_photo, dcimFile("Camera/IMG_0042.jpg"));
        commentRow(create, 0, "Got the mascot");
        Intent result = save(create);
        shadowOf(mTimeline).receiveResult(createIntent, Activity.RESULT_OK, result);

        // The first local id is polled until it holds a server id, which shows it was sent.
        int localId = result.getIntegerArrayListExtra("list_id_actions").get(0);
        AppHost.runUntil(() -> ORMUtilDB.getInstance().getActionById(localId, true).getId() > 0);
        ActionStruct sent = ORMUtilDB.getInstance().getActionById(localId, true);
        // The sent action carries the challenge flag taken from challenge_id.
        assertTrue(sent.isChallengeAction());
        AppHost.runUntil(() -> timelineRow("Got the mascot") != null);
    }

    /**
     * What the create screen refuses or drops: a cancelled camera, a recorded video the media
     * store has no file for, an empty gallery pick, an empty post.
     */
    @Test
    public void createScreenRefusals() throws Exception {
        openTimeline();
        Intent createIntent = clickAddPost();
        CreatePostActivity create = (CreatePostActivity) AppHost.open(createIntent);

        // The camera was cancelled: no row, and the file made for it is gone.
        Intent camera = chooseSource(create, R.id.btn_add_photo, 1);
        // Source 1 is the camera; the file the camera is to write already exists when it is
        // started.
        File photo = outputFile(camera);
        assertTrue(photo.exists());
        // A cancelled result with no data removes that file and adds no row.
        shadowOf(create).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(photo.exists());
        assertEquals(0, items(create).getChildCount());

        // The camera app returns an address of its own, which the media store cannot read: no row.
        Intent video = chooseSource(create, R.id.btn_add_video, 1);
        // The returned address belongs to another authority, so no path can be read from the media
        // store for it and the video is dropped.
        shadowOf(create).receiveResult(video, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.camera.files/video/1")));
        assertEquals(0, items(create).getChildCount());

        // Done in the gallery with nothing checked.
        File found = dcimFile("Camera/IMG_1.jpg");
        Intent pick = chooseSource(create, R.id.btn_add_photo, 0);
        Activity gallery = AppHost.open(pick);
        GridView grid = (GridView) gallery.findViewById(R.id.gv_gallery);
        AppHost.runUntil(() -> position(grid.getAdapter(), found) >= 0);
        shadowOf(gallery).clickMenuItem(R.id.action_done);
        assertEquals(context().getString(R.string.error_images_werent_selected), ShadowToast.getTextOfLatestToast());
        // After the toast the gallery stays open, so a file can still be picked.
        assertFalse(gallery.isFinishing());

        // A post with no text and no media closes with no ids (CreatePostFragment stores and sends
        // nothing for it; it has no message on the screen).
        Intent result = save(create);
        // Saving an empty post still closes with RESULT_OK, but with no ids.
        assertEquals(0, result.getIntegerArrayListExtra("list_id_actions").size());
        shadowOf(mTimeline).receiveResult(createIntent, Activity.RESULT_OK, result);
        // Half a second of running shows nothing gets posted later either.
        AppHost.runFor(500);
        assertTrue(posts().isEmpty());
    }

    /** After the screen is recreated, it finds its pane by the tag and still takes the gallery's result. */
    @Test
    public void createScreenKeepsTakingResultsAfterRecreation() throws Exception {
        openTimeline();
        Intent createIntent = clickAddPost();
        // Built with a controller rather than AppHost so that recreate can be called on it.
        ActivityController<CreatePostActivity> controller =
                Robolectric.buildActivity(CreatePostActivity.class, createIntent).setup();
        // Idling the main looper lets fragment transactions and posted work finish before the
        // activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new instance, which must find its pane again
        // for the gallery's result to reach it.
        CreatePostActivity create = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        addGalleryFile(create, R.id.btn_add_video, dcimFile("Camera/after.mp4"));
        assertEquals(1, items(create).getChildCount());
        assertEquals("after.mp4", ((TextView) items(create).getChildAt(0).findViewById(R.id.tv_file_name)).getText());
    }

    /** Rows added before the screen is recreated move to the new screen and can be deleted. */
    @Test
    public void rowsAddedBeforeRecreationMoveToTheNewScreen() throws Exception {
        openTimeline();
        ActivityController<CreatePostActivity> controller =
                Robolectric.buildActivity(CreatePostActivity.class, clickAddPost()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is added to the first instance, before recreate.
        addGalleryFile(controller.get(), R.id.btn_add_video, dcimFile("Camera/before.mp4"));
        CreatePostActivity create = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, items(create).getChildCount());
        assertEquals("before.mp4", ((TextView) items(create).getChildAt(0).findViewById(R.id.tv_file_name)).getText());
        // The moved row's delete button still works in the new instance.
        items(create).getChildAt(0).findViewById(R.id.ib_delete_item).performClick();
        assertEquals(0, items(create).getChildCount());
        // With its only row deleted, the post saves with no ids.
        assertEquals(0, save(create).getIntegerArrayListExtra("list_id_actions").size());
    }

    /** Left while they still scan the storage, the galleries close their progress dialog. */
    @Test
    public void galleriesLeftWhileScanningCloseTheirDialog() {
        // A paused executor holds the galleries' AsyncTask scans, so each gallery is still
        // scanning when it is left.
        PausedExecutorService scans = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(scans);
        for (Class<? extends Activity> gallery : List.of(GalleryPhotosActivity.class, GalleryVideosActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(gallery).setup();
            // The latest dialog is the scanning progress dialog shown on setup.
            Dialog scanning = ShadowDialog.getLatestDialog();
            assertTrue(scanning.isShowing());
            // Going through pause, stop and destroy must dismiss it.
            controller.pause().stop().destroy();
            assertFalse(scanning.isShowing());
        }
        // The held scans finish only now, after both galleries are gone.
        scans.runAll();
    }

    /**
     * A post made while the back-end is out of reach stays on the device: the timeline shows the
     * offline icon, which lists it with the video's comment; the next start of the app sends it and
     * the list empties.
     */
    @Test
    public void unsentPostIsListedAndResentAtTheNextStart() throws Exception {
        openTimeline();
        Intent createIntent = clickAddPost();
        CreatePostActivity create = (CreatePostActivity) AppHost.open(createIntent);
        ((EditText) create.findViewById(R.id.et_subject_new_post)).setText("Written offline");
        // The camera video becomes row 0, which the comment goes to.
        addCameraVideo(create);
        commentRow(create, 0, "Clip of the stage");
        // The back-end stops only after the create screen has its content, so only the sending
        // fails.
        BackendStandIn.stop();
        Intent result = save(create);
        shadowOf(mTimeline).receiveResult(createIntent, Activity.RESULT_OK, result);
        // The offline item shows once unsent actions exist; the extra 500 ms lets pending attempts
        // settle before counting.
        AppHost.runUntil(this::offlineItemVisible);
        AppHost.runFor(500);
        // Two unshipped actions: the text and the video.
        assertEquals(2, ORMUtilDB.getInstance().getUnshippedActions(1).size());

        shadowOf(mTimeline).clickMenuItem(R.id.ic_action_offline);
        // openStarted opens the activity the menu click started.
        ListOfflineActionsActivity offline = (ListOfflineActionsActivity) AppHost.openStarted(mTimeline);
        assertEquals(context().getString(R.string.offline), offline.getSupportActionBar().getTitle());
        // The offline list is the activity's first fragment.
        ListFragment list = (ListFragment) offline.getSupportFragmentManager().getFragments().get(0);
        // Polls until both unsent actions are listed.
        AppHost.runUntil(() -> list.getListAdapter().getCount() == 2);
        assertTrue(rowTexts(list).contains("Written offline"));
        assertTrue(rowTexts(list).contains("Clip of the stage"));

        // Restarting the back-end alone sends nothing; opening the main screen again, as a new
        // start does, sends the stored actions.
        BackendStandIn.start();
        AppHost.open(new Intent(context(), MainScreenActivity.class));
        // The offline list that is still open empties as the actions are sent, and its empty view
        // shows.
        AppHost.runUntil(() -> posts().size() == 2 && list.getListAdapter().getCount() == 0);
        assertEquals(0, ORMUtilDB.getInstance().getUnshippedActions(1).size());
        assertTrue(list.getListView().getEmptyView().isShown());
    }

    // ---------------------------------------------------------------------------------------------

    /** Signed in, the main screen has stored the events; the event's timeline is open and loaded. */
    private void openTimeline() {
        signedIn(1, "Olena Koval", "olena@example.com");
        AppHost.open(new Intent(context(), MainScreenActivity.class));
        // The timeline reads the event from the database, so this waits until the main screen has
        // stored event 1.
        AppHost.runUntil(() -> ORMUtilDB.getInstance().getEventById(1).getId() == 1);
        // As the event screen's timeline item opens it.
        mTimeline = (TimelineActivity) AppHost.open(new Intent(context(), TimelineActivity.class)
                .putExtra("event_id", 1).putExtra("event_name", EVENT));
        // Waits until the timeline's list has real rows, so later scans of its adapter find data.
        AppHost.runUntil(() -> timelineAdapter() != null && timelineAdapter().getRealSize() > 0);
    }

    /**
     * The intent is returned so that the create screen's result can be delivered back under the
     * same request.
     */
    private Intent clickAddPost() {
        shadowOf(mTimeline).clickMenuItem(R.id.ic_action_add);
        Intent intent = shadowOf(mTimeline).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the add button, picks the source in the dialog (0 album, 1 camera); returns what it started. */
    private static Intent chooseSource(CreatePostActivity create, int button, int source) {
        create.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The source dialog is a list; the item is chosen by position and confirmed with the
        // positive button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, source, source);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the confirmation lets the screen start the gallery or the camera.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(create).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** The camera app writes the photo into the file it was given and returns OK. */
    private static void addCameraPhoto(CreatePostActivity create) throws IOException {
        Intent camera = chooseSource(create, R.id.btn_add_photo, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Playing the camera: bytes go into the file the app named in EXTRA_OUTPUT, and OK comes
        // back with no data.
        write(outputFile(camera));
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file behind the address the camera app was given to write to. */
    private static File outputFile(Intent camera) {
        // The app passes a content address; the data column from MediaStoreStandIn turns it into
        // the real path.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (Cursor cursor = context().getContentResolver()
                .query(output, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return new File(cursor.getString(0));
        }
    }

    /** The camera app records a video, which the media store indexes, and returns its content address. */
    private static void addCameraVideo(CreatePostActivity create) throws IOException {
        Intent camera = chooseSource(create, R.id.btn_add_video, 1);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // Created under DCIM so the file exists when the app resolves it.
        File video = dcimFile("Camera/VID_0001.mp4");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, video.getAbsolutePath());
        Uri recorded = context().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The camera returns that address as the result's data, where the app reads the recorded
        // video from.
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(recorded));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the file in the app's own gallery that the button opens and returns it to the create screen. */
    private static void addGalleryFile(CreatePostActivity create, int button, File file) {
        Intent pick = chooseSource(create, button, 0);
        Activity gallery = AppHost.open(pick);
        GridView grid = (GridView) gallery.findViewById(R.id.gv_gallery);
        // Polls until the gallery's background scan lists the file; its position depends on what
        // else is in DCIM.
        AppHost.runUntil(() -> position(grid.getAdapter(), file) >= 0);
        // Tapping the cell checks it; Done then finishes the gallery with its result.
        grid.performItemClick(null, position(grid.getAdapter(), file), 0);
        shadowOf(gallery).clickMenuItem(R.id.action_done);
        assertTrue(gallery.isFinishing());
        // The gallery's own result code and intent go to the create screen under the pick intent,
        // as a real return would deliver them.
        shadowOf(create).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stands in for the device's media store: the platform asks it to index the file a camera
     * is to write (scan), the camera app adds what it recorded (insert), and the app reads a
     * file path back by its content address (query of the data column).
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Paths in the order they were added; a content id is the index plus one, so id 1 maps to
         * mPaths.get(0).
         */
        private final List<String> mPaths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(MediaStore.Files.getContentUri("external"), arg));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return add(uri, values.getAsString(MediaStore.MediaColumns.DATA));
        }

        private Uri add(Uri table, String path) {
            mPaths.add(path);
            // The first add returns the table address with id 1 appended, the second with id 2.
            return ContentUris.withAppendedId(table, mPaths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            // Projection and selection are ignored; the one row holds the path stored for the
            // address's id.
            cursor.addRow(new Object[] {mPaths.get((int) ContentUris.parseId(uri) - 1)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Where the gallery grid shows the file; -1 while it is not found yet. */
    private static int position(Adapter files, File file) {
        // Matches the item's path against the file's absolute path.
        for (int i = 0; i < files.getCount(); i++)
            if (((GalleryItemWrapper) files.getItem(i)).getPath().equals(file.getAbsolutePath()))
                return i;
        return -1;
    }

    private static void commentRow(CreatePostActivity create, int row, String comment) {
        View item = items(create).getChildAt(row);
        // Tapping the text button reveals the row's comment field, which must be shown before it
        // is typed into.
        item.findViewById(R.id.ib_text_input).performClick();
        EditText field = (EditText) item.findViewById(R.id.tv_comment_to_photo);
        assertTrue(field.isShown());
        field.setText(comment);
    }

    /** Taps save; returns the result the screen closes with. */
    private static Intent save(CreatePostActivity create) {
        shadowOf(create).clickMenuItem(R.id.action_create_post);
        // Saving may store actions before the screen finishes, so this waits for finishing.
        AppHost.runUntil(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        return shadowOf(create).getResultIntent();
    }

    private static LinearLayout items(CreatePostActivity create) {
        return (LinearLayout) create.findViewById(R.id.ll_items);
    }

    private static File dcimFile(String name) throws IOException {
        // Files go under DCIM on external storage, where the galleries scan.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        // Parent folders are made so that nested names such as Camera/clip.mp4 can be written.
        file.getParentFile().mkdirs();
        write(file);
        return file;
    }

    private static void write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Eight bytes make the file non-empty.
            out.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        }
    }

    /**
     * Lines starting with lower-case "post " are kept; the "POST https" request lines are matched
     * separately.
     */
    private static List<String> posts() {
        List<String> posts = new ArrayList<>();
        for (String line : BackendStandIn.log())
            if (line.startsWith("post "))
                posts.add(line);
        return posts;
    }

    private ListActionsFragment timelineList() {
        // The timeline holds several ListActionsFragments; only the one with type_filter_actions 0
        // is the timeline list, and null comes back until it exists.
        for (Fragment fragment : mTimeline.getSupportFragmentManager().getFragments())
            if (fragment instanceof ListActionsFragment && fragment.getArguments().getInt("type_filter_actions") == 0)
                return (ListActionsFragment) fragment;
        return null;
    }

    private AdapterActions timelineAdapter() {
        ListActionsFragment list = timelineList();
        // Null while the fragment is not there, which openTimeline polls on.
        return list == null ? null : (AdapterActions) list.getListAdapter();
    }

    /**
     * Returns the containing row when the message matches one of its parts or the row's own
     * message.
     */
    private ActionWrapper timelineRow(String message) {
        AdapterActions adapter = timelineAdapter();
        // getRealSize bounds the scan, and items that are not ActionWrapper are skipped.
        for (int i = 0; i < adapter.getRealSize(); i++) {
            if (adapter.getItem(i) instanceof ActionWrapper) {
                ActionWrapper action = (ActionWrapper) adapter.getItem(i);
                for (ActionWrapper part : action.getListActions())
                    if (message.equals(part.getMessage()))
                        return action;
                if (message.equals(action.getMessage()))
                    return action;
            }
        }
        return null;
    }

    private String timelineTexts() {
        // Reads only the rows the list view has laid out, unlike rowTexts.
        return texts(timelineList().getListView());
    }

    /** Whether the action bar shows the offline item, as the timeline prepares its menu. */
    private boolean offlineItemVisible() {
        // A fresh menu is created and prepared on every call, so the visibility reflects the
        // timeline's state now.
        Menu menu = new RoboMenu(mTimeline);
        mTimeline.onCreateOptionsMenu(menu);
        mTimeline.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.ic_action_offline).isVisible();
    }

    /** The texts of all rows of the list, as its adapter draws them (also those scrolled out). */
    private static String rowTexts(ListFragment list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getListAdapter().getCount(); i++)
            collect(list.getListAdapter().getView(i, null, list.getListView()), texts);
        return texts.toString();
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Depth first: a TextView's text, one per line, then the children of any ViewGroup.
        if (view instanceof TextView)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
