/*
 * Base action-bar activity that shows a bottom Flurry banner ad in a container the subclass picks.
 * onCreate builds the ad-space name from the tenant and getAdSpace. setAdsContainer finds the
 * container and hides it when ads are off. onStart opens a Flurry session and either displays a
 * ready ad or fetches one, and onStop removes the ad and ends the session. Every ad step runs only
 * when a container was found and a Flurry key is set.
 */
package co.quadetor.app;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import co.quadetor.app.utils.Tools;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

public class BaseAdsActivity extends ActionBarActivity
        implements FlurryAdListener {
    /**
     * Stays null until setAdsContainer finds the view; while it is null, onStart, onStop and the
     * listener callbacks skip all ad work.
     */
    private FrameLayout flAdContainer;
    private String mFlurryAdSpaceName;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // For example, tenant ExampleTenant with getAdSpace returning Timeline gives
        // ExampleTenant-Android-BannerBottom-Timeline.
        mFlurryAdSpaceName = String.format("%s-Android-BannerBottom-%s", BuildConfig.TENANT_NAME, getAdSpace());
        Tools.logD(toString(), mFlurryAdSpaceName);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Tools.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * Call this after setContentView and before onStart, since findViewById needs the inflated
     * layout and onStart only requests an ad once the container is set.
     */
    public void setAdsContainer(int resId) {
        flAdContainer = (FrameLayout) findViewById(resId);
        if (flAdContainer != null)
            flAdContainer.setVisibility(Tools.isEnableAds(this)?View.VISIBLE:View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        String flurryKey = Tools.getFlurryKey(this);
        if (flAdContainer != null && !TextUtils.isEmpty(flurryKey)) {
            FlurryAgent.onStartSession(this, flurryKey);
            FlurryAds.setAdListener(this);
            // A banner already cached for this space is shown at once; otherwise it is fetched,
            // and spaceDidReceiveAd displays it when it arrives.
            if (FlurryAds.isAdReady(mFlurryAdSpaceName))
                FlurryAds.displayAd(this, mFlurryAdSpaceName, flAdContainer);
            else
                FlurryAds.fetchAd(this, mFlurryAdSpaceName, flAdContainer, FlurryAdSize.BANNER_BOTTOM);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (flAdContainer != null && !TextUtils.isEmpty(Tools.getFlurryKey(this))) {
            FlurryAds.removeAd(this, mFlurryAdSpaceName, flAdContainer);
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    public void spaceDidReceiveAd(String adSpace) {
        if (flAdContainer != null && !TextUtils.isEmpty(Tools.getFlurryKey(this)))
            FlurryAds.displayAd(this, adSpace, flAdContainer);
    }

    @Override
    public void onRendered(String adSpace) {

    }

    @Override
    public void onVideoCompleted(String adSpace) {

    }

    @Override
    public boolean shouldDisplayAd(String adSpace, FlurryAdType flurryAdType) {
        // Approves any ad type under the same condition that onStart uses.
        return flAdContainer != null && !TextUtils.isEmpty(Tools.getFlurryKey(this));
    }

    @Override
    public void spaceDidFailToReceiveAd(String adSpace) {

    }

    @Override
    public void onAdClosed(String adSpace) {

    }

    @Override
    public void onAdClicked(String adSpace) {

    }

    @Override
    public void onAdOpened(String adSpace) {

    }

    @Override
    public void onApplicationExit(String adSpace) {

    }

    @Override
    public void onRenderFailed(String adSpace) {

    }

    public String getAdSpace() {
        // Subclasses override this to supply the last part of the ad-space name built in onCreate.
        return "";
    }
}
