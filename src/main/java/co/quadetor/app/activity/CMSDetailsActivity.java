/*
 * Shows one CMS entry in a CMSDetailsFragment with ads, using the id and title from the launching
 * intent. It records itself as the last opened screen under its ad space name. The back key is
 * passed to the fragment's own history first. The home button finishes the activity.
 */
package co.quadetor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import co.quadetor.app.SingleAdsPaneActivity;
import co.quadetor.app.fragments.CMSDetailsFragment;
import co.quadetor.app.utils.Tools;

public class CMSDetailsActivity extends SingleAdsPaneActivity {
    private int mCmsId;

    private CMSDetailsFragment mCMSDetailsFragment;

    private String mTitle;

    public static final String TAG = "CMSDetailsActivity";

    public static final String AD_SPACE = "CmsDetails";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so onCreatePane already sees mCmsId.
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(mTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setLastOpenedScreen(this, getAdSpace());
    }

    @Override
    protected Fragment onCreatePane() {
        mCMSDetailsFragment = CMSDetailsFragment.newInstance(mCmsId);
        return mCMSDetailsFragment;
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
                finish();
        }

        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The null check covers a back press before the pane exists. Returning true consumes
            // the key, so the activity stays open while the fragment can still go back.
            if (mCMSDetailsFragment != null && mCMSDetailsFragment.canGoBack()) {
                mCMSDetailsFragment.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Get info cms id and title from intent extra
     *
     * @param intent - intent with cms id and title
     */
    private void handleIntent(Intent intent) {
        mCmsId = Tools.getIntFromIntent(intent, "cms_id");
        mTitle = Tools.getStringFromIntent(intent, "cms_title");
    }

    @Override
    public String toString() {
        return TAG;
    }

    @Override
    public String getAdSpace() {
        // The same value names the ad space and the last opened screen set in onCreate.
        return AD_SPACE;
    }
}
