/*
 * Shows one action of an event as two swipeable tabs, the post and its comments, above an ad
 * container. onCreate reads the event id, action id, event title and starting tab from the
 * launching intent before the superclass runs. It then gives a ViewPager an adapter that builds
 * each tab's fragment at most once per activity instance and keeps it in a field, and binds a tab
 * indicator to that pager. Selecting the comments tab asks the kept comments fragment to take
 * focus. Up and back both hand the ids, the title and a changed-data flag set to true to the
 * parent screen. A PackApi instance is created in onCreate and released in onDestroy.
 */
package co.quadetor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import co.quadetor.app.BaseAdsActivity;
import co.quadetor.app.R;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.fragments.ActionDetailsFragment;
import co.quadetor.app.fragments.ListCommentsFragment;
import co.quadetor.app.utils.Tools;

import com.viewpagerindicator.TabPageIndicator;

/**
 * Activity that contains the action post and its comments in tabs.
 * Loads Ads.
 */
public class ActionDetailsActivity extends BaseAdsActivity {

    /**
     * Created and started in onCreate and released in onDestroy; getPackApi hands it out while the
     * activity is alive.
     */
    private PackApi mPackApi;

    public static final String TAG = "ActionDetailsActivity";

    public static final String AD_SPACE = "ActionDetails";

    private ActionDetailsFragment mActionDetailsFragment;

    private ViewPager mPagerDetailsAction;

    private TabPageIndicator tabPageDetailsAction;

    private ListCommentsFragment mListCommentsFragment;

    /**
     * Tab to open first, read from "number_tab" and applied with setCurrentItem as the last pager
     * step in onCreate.
     */
    private int mNumberTab;

    /**
     * Must match the length of TITLE_PAGES and the cases in getItem, because getPageTitle indexes
     * the array directly.
     */
    private static final int COUNT_PAGE = 2;

    private static final String[] TITLE_PAGES = {"Post", "Comments"};

    private int mEventId;

    private int mActionId;

    private String mEventTitle;

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Position 1 is the comments page in the adapter. The null check covers the case where
            // the pager has not yet asked for that fragment.
            if (position == 1) {
                if (mListCommentsFragment != null) {
                    mListCommentsFragment.getFocus();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the ids, title and tab number are already set when the
        // base class and the adapter need them.
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_action);
        getSupportActionBar().setTitle(mEventTitle);
        mPackApi = new PackApi(getApplicationContext());
        mPackApi.onCreate();

        setAdsContainer(R.id.fl_ad_container);

        tabPageDetailsAction = (TabPageIndicator) findViewById(R.id.tab_page_details_action);

        mPagerDetailsAction = (ViewPager) findViewById(R.id.pager_details_action);
        mPagerDetailsAction.setAdapter(new PagerDetailsActionAdapter(getSupportFragmentManager()));

        // The indicator takes over as the pager's page-change listener in setViewPager, so page
        // events reach this code by registering with the indicator.
        tabPageDetailsAction.setOnPageChangeListener(mPageChangeListener);

        tabPageDetailsAction.setViewPager(mPagerDetailsAction);

        // Must come after setViewPager, since the indicator can only switch pages once it has a
        // pager.
        tabPageDetailsAction.setCurrentItem(mNumberTab);
        Tools.setLastOpenedScreen(this, getAdSpace());
    }

    @Override
    public void onStart() {
        super.onStart();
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

        // Only the home button is handled here; every other item goes to the base class.
        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPackApi.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Navigates up first; super.onBackPressed then also finishes this activity.
        goToParentActivity();
        super.onBackPressed();
    }

    /**
     * Navigates up to the parent activity, passing event and action data.
     */
    private void goToParentActivity() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.putExtra("event_id", mEventId);
        upIntent.putExtra("action_id", mActionId);
        upIntent.putExtra("event_name", mEventTitle);
        // Always true here, so the parent is told data may have changed whenever this screen is
        // left by up or back.
        upIntent.putExtra("changed_data", true);
        Tools.navigateUpTo(ActionDetailsActivity.this, upIntent);
    }

    public PackApi getPackApi() {
        return mPackApi;
    }

    /**
     * Get event id, action id, event title and tab number from intent extra
     *
     * @param intent - intent with event and action data
     */
    private void handleIntent(Intent intent) {
        mEventId = Tools.getIntFromIntent(intent, "event_id");
        mActionId = Tools.getIntFromIntent(intent, "action_id");
        mEventTitle = Tools.getStringFromIntent(intent, "event_name");
        mNumberTab = Tools.getIntFromIntent(intent, "number_tab");
    }

    private class PagerDetailsActionAdapter extends FragmentPagerAdapter {

        public PagerDetailsActionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Stays null for any position other than 0 or 1, which getCount never asks for because
            // it reports 2 pages.
            Fragment fragment = null;
            switch (i) {
                case 0: {
                    // Reuses the fragment kept in the field. FragmentPagerAdapter calls getItem
                    // only when its fragment manager has no fragment for that position.
                    if (mActionDetailsFragment == null) {
                        mActionDetailsFragment = ActionDetailsFragment.newInstance(mEventId, mActionId);
                    }
                    fragment = mActionDetailsFragment;
                    break;
                }
                case 1: {
                    if (mListCommentsFragment == null) {
                        mListCommentsFragment = ListCommentsFragment.newInstance(mEventId, mActionId);
                    }
                    fragment = mListCommentsFragment;
                    break;
                }
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE_PAGES[position];
        }

        @Override
        public int getCount() {
            return COUNT_PAGE;
        }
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
