/*
 * Shows one event's details with ads, choosing EventDetailsFragment or ModernEventDetailsFragment
 * by the build flag isModernStyle. On each start it counts the cached events. With one or fewer,
 * the action bar is hidden, and back marks the app as not open and finishes instead of navigating
 * up. A changed_data flag from the intent makes the modern fragment refresh when fragments resume,
 * and is passed back up with the event id. PackApi is created in onCreate and released in
 * onDestroy.
 */
package co.quadetor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import co.quadetor.app.SingleAdsPaneActivity;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.BuildConfig;
import co.quadetor.app.fragments.EventDetailsFragment;
import co.quadetor.app.fragments.ModernEventDetailsFragment;
import co.quadetor.app.utils.ORMUtilDB;
import co.quadetor.app.utils.Tools;

public class EventDetailsActivity extends SingleAdsPaneActivity {
    public static final String TAG = "EventDetailsActivity";

    public static final String AD_SPACE = "EventDetails";

    private EventDetailsFragment mEventDetailsFragment;

    private ModernEventDetailsFragment mModernEventDetailsFragment;

    private PackApi mPackApi;

    private String mEventTitle;

    private int mEventId;

    /**
     * Set from "changed_data" by handleIntent. onResumeFragments checks it, and goToParentActivity
     * passes it back up.
     */
    private boolean isChangedDataInCache;

    /**
     * Recomputed in every onStart, so it follows changes in the number of cached events.
     */
    private boolean isGoToBack;

    private ORMUtilDB mOrmDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(mEventTitle);
        mOrmDB = ORMUtilDB.getInstance();

        mPackApi = new PackApi(getApplicationContext());
        mPackApi.onCreate();

        Tools.setLastOpenedScreen(this, getAdSpace());
    }

    @Override
    protected Fragment onCreatePane() {
        // Only the fragment that matches the build style is created; the other field stays null.
        if (!BuildConfig.isModernStyle) {
            mEventDetailsFragment = EventDetailsFragment.newInstance(mEventId);
            return mEventDetailsFragment;
        }
        mModernEventDetailsFragment = ModernEventDetailsFragment.newInstance(mEventId);
        return mModernEventDetailsFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Going back is only possible when there is more than one event to choose from
        isGoToBack = mOrmDB.getAllEvents().size() > 1;
        if (!isGoToBack) {
            // Hiding the bar also removes the up button, so with a single event the only way out
            // is back.
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Only the modern fragment is refreshed here; the classic fragment gets no update from
        // this flag.
        if (isChangedDataInCache && mModernEventDetailsFragment != null) {
            mModernEventDetailsFragment.updateData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                goToParentActivity();
                break;
        }

        return handled ? true : super.onOptionsItemSelected(item);
    }

    public PackApi getPackApi() {
        return mPackApi;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPackApi.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // For example, with 3 cached events back navigates up. With 1 event it marks the app as
        // not open and finishes.
        if (isGoToBack) {
            goToParentActivity();
        } else {
            Tools.setOpenApp(this, false);
            finish();
        }
        // Runs after either branch, so the base back handling always follows.
        super.onBackPressed();
    }

    /**
     * Navigates up to the parent activity, passing event id and changed data flag.
     */
    private void goToParentActivity() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.putExtra("event_id", mEventId);
        upIntent.putExtra("changed_data", isChangedDataInCache);
        Tools.navigateUpTo(EventDetailsActivity.this, upIntent);
    }

    /**
     * Updates event info from a new intent
     *
     * @param intent - intent with event id and name
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // onNewIntent runs before the activity resumes, so the updated changed_data flag is
        // already set when onResumeFragments checks it.
        handleIntent(intent);
    }

    /**
     * Get info event id, title and changed data flag from intent extra
     *
     * @param intent - intent with event id and title
     */
    private void handleIntent(Intent intent) {
        mEventTitle = Tools.getStringFromIntent(intent, "event_name");
        mEventId = Tools.getIntFromIntent(intent, "event_id");
        isChangedDataInCache = Tools.getBooleanFromIntent(intent, "changed_data");
    }

    @Override
    public String toString() {
        return TAG;
    }

    @Override
    public String getAdSpace() {
        return AD_SPACE;
    }
}
