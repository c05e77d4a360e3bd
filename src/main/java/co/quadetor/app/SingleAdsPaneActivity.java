/*
 * Abstract base for screens that host one fragment above a bottom Flurry banner. onCreate inflates
 * a fixed layout, adds the subclass's pane from onCreatePane on a fresh start, builds the ad-space
 * name and shows or hides the ad container. onStart opens a Flurry session and displays or fetches
 * the banner, and the listener displays ads as they arrive. onStop removes the ad and ends the
 * session. Ad work here depends only on a Flurry key being set, not on the container being found.
 */
package co.quadetor.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import co.quadetor.app.activity.EventDetailsActivity;
import co.quadetor.app.utils.Tools;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

public abstract class SingleAdsPaneActivity extends BaseActivity
        implements FlurryAdListener {
    private FrameLayout flAdContainer;
    /**
     * Set only on a fresh creation; after recreation it stays null, since the restored fragment is
     * not looked up.
     */
    private Fragment mFragment = null;
    private String mFlurryAdSpaceName;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_empty);
        // On recreation the fragment manager restores the pane itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            mFragment = onCreatePane();
            if (mFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_root, mFragment, mFragment.toString()).commit();
            }
        }
        // For example, getAdSpace returning EventsList gives
        // ExampleTenant-Android-BannerBottom-EventsList.
        mFlurryAdSpaceName = String.format("%s-Android-BannerBottom-%s", BuildConfig.TENANT_NAME, getAdSpace());
        Tools.logD(toString(), mFlurryAdSpaceName);
        flAdContainer = (FrameLayout) findViewById(R.id.fl_ad_container);
        if (flAdContainer != null)
            flAdContainer.setVisibility(Tools.isEnableAds(this)?View.VISIBLE:View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        String flurryKey = Tools.getFlurryKey(this);
        if (!TextUtils.isEmpty(flurryKey)) {
            FlurryAgent.onStartSession(this, flurryKey);
            FlurryAds.setAdListener(this);
            if (FlurryAds.isAdReady(mFlurryAdSpaceName))
                FlurryAds.displayAd(this, mFlurryAdSpaceName, flAdContainer);
            else
                FlurryAds.fetchAd(this, mFlurryAdSpaceName, flAdContainer, FlurryAdSize.BANNER_BOTTOM);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!TextUtils.isEmpty(Tools.getFlurryKey(this))) {
            FlurryAds.removeAd(this, mFlurryAdSpaceName, flAdContainer);
            FlurryAgent.onEndSession(this);
        }
    }

    protected abstract Fragment onCreatePane();

    @Override
    public String toString() {
        return "";
    }

    /**
     * Requests each of five fixed ad spaces into the single container, displaying cached ones and
     * fetching the rest. It does nothing for EventDetailsActivity and, unlike onStart, does not
     * check the Flurry key.
     */
    public void fillAdSpaces() {
        if (this instanceof EventDetailsActivity)
            return;
        String[] listAdSpaces = {"ActionDetails", "CmsDetails", "EventDetails", "EventsList", "Timeline"};
        for (String item : listAdSpaces) {
            String flurryAdSpaceName = String.format("%s-Android-BannerBottom-%s", BuildConfig.TENANT_NAME, item);
            if (FlurryAds.isAdReady(flurryAdSpaceName))
                FlurryAds.displayAd(this, flurryAdSpaceName, flAdContainer);
            else
                FlurryAds.fetchAd(this, flurryAdSpaceName, flAdContainer, FlurryAdSize.BANNER_BOTTOM);
        }
    }

    @Override
    public void spaceDidReceiveAd(String adSpace) {
        if (!TextUtils.isEmpty(Tools.getFlurryKey(this)))
            FlurryAds.displayAd(this, adSpace, flAdContainer);
    }

    @Override
    public void onRendered(String adSpace) {

    }

    public boolean shouldDisplayAd(String adSpace, FlurryAdType flurryAdType) {
        // Approves any ad type whenever a Flurry key is set.
        return !TextUtils.isEmpty(Tools.getFlurryKey(this));
    }

    @Override
    public void onAdClicked(String adSpace) {

    }

    @Override
    public void onAdClosed(String adSpace) {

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

    @Override
    public void spaceDidFailToReceiveAd(String adSpace) {

    }

    @Override
    public void onVideoCompleted(String adSpace) {

    }

    public String getAdSpace() {
        return "";
    }
}
