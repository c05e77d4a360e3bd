/*
 * Shows a beacon article body in a BeaconFragment, with the article title in the action bar. The
 * title and body come from the launching intent and are read before super.onCreate, so
 * onCreatePane can pass the body to the fragment. The back key first steps back inside the
 * fragment while it can and only then falls through to normal handling. The home button finishes
 * the activity.
 */
package co.quadetor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import co.quadetor.app.R;
import co.quadetor.app.SinglePaneActivity;
import co.quadetor.app.fragments.BeaconFragment;
import co.quadetor.app.utils.Tools;

public class BeaconActivity extends SinglePaneActivity {
    private String mTitle;

    private String mBody;

    private BeaconFragment mBeaconFragment;

    private static final String TAG = "BeaconActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handleIntent(getIntent());
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null or empty title falls back to the welcome string resource.
        getSupportActionBar().setTitle(TextUtils.isEmpty(mTitle) ? getString(R.string.title_welcome_to_pack_events) : mTitle);
        Tools.setLastOpenedScreen(this, "Beacon");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected Fragment onCreatePane() {
        // mBody is already set, because handleIntent ran before super.onCreate.
        mBeaconFragment = BeaconFragment.newInstance(mBody);
        return mBeaconFragment;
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
            // the key, so the activity stays open while the fragment still has somewhere to go
            // back to.
            if (mBeaconFragment != null && mBeaconFragment.canGoBack()) {
                mBeaconFragment.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * Get info title and body beacon from intent extra
     *
     * @param intent - intent with title and body
     */
    private void handleIntent(Intent intent) {
        mTitle = Tools.getStringFromIntent(intent, "article_title");
        mBody = Tools.getStringFromIntent(intent, "article_body");
    }
}
