/*
 * Shows an HTML page in a WebView: either the HTML passed to newInstance or, when that is null or
 * empty, an asset page read through the activity's AssetManager. The HTML travels through the
 * argument bundle into mArticleBody in onCreate, and onActivityCreated loads it once onCreateView
 * has built the views. The shared WebViewClient swaps the WebView and a progress frame on each
 * load, and canGoBack and goBack let the host route back presses into the WebView's history.
 */
package co.quadetor.app.fragments;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import co.quadetor.app.R;
import co.quadetor.app.activity.BeaconActivity;
import co.quadetor.app.utils.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BeaconFragment extends Fragment {
    private static final String ARTICLE_BODY = "article_body";
    public static final String TAG = "BeaconFragment";
    private static final String DEFAULT_PAGE = "beacon_page.html";

    private String mArticleBody;

    private FrameLayout flRoot;
    private WebView mWebView;
    private FrameLayout flProgress;
    private AssetManager mAssetManager;

    /**
     * Reads flProgress and mWebView, which onCreateView assigns before it attaches this client, so
     * every callback finds them set.
     */
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgressAnimation(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showProgressAnimation(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Tools.logD(TAG, "Error " + errorCode + ": " + description);
            // Hiding the progress frame on errors too brings the WebView back whatever state the
            // failed page is in.
            showProgressAnimation(false);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    /**
     * A null or empty body here makes onActivityCreated load DEFAULT_PAGE instead.
     */
    public static BeaconFragment newInstance(String articleBody) {
        BeaconFragment fragment = new BeaconFragment();
        Bundle data = new Bundle();
        data.putString(ARTICLE_BODY, articleBody);
        fragment.setArguments(data);
        return fragment;
    }

    public BeaconFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArticleBody = getArguments().getString(ARTICLE_BODY);
        }
        // The host must be a BeaconActivity, because getParentActivity casts to it; the
        // AssetManager is kept for getContentFromLocalFile.
        mAssetManager = getParentActivity().getAssets();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        flRoot = (FrameLayout) inflater.inflate(R.layout.fragment_beacon, null);
        mWebView = (WebView) flRoot.findViewById(R.id.wv_beacon_info);
        mWebView.setWebViewClient(mWebViewClient);
        flProgress = (FrameLayout) flRoot.findViewById(R.id.loading_data);
        return flRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView and before onActivityCreated, so these settings apply to the
        // first load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (TextUtils.isEmpty(mArticleBody)) {
            // Both branches load a string with a null base URL, so the page is rendered from
            // memory rather than fetched.
            mWebView.loadDataWithBaseURL(null, getContentFromLocalFile(DEFAULT_PAGE), "text/html", "UTF-8", null);
        } else {
            mWebView.loadDataWithBaseURL(null, mArticleBody, "text/html", "UTF-8", null);
        }
    }

    /**
     * canGoBack and goBack use mWebView directly, so they only work between onCreateView and
     * onDestroy, which sets it to null.
     */
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed after the view is gone and the field is cleared so it is not
        // used again.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public String toString() {
        return TAG;
    }

    private BeaconActivity getParentActivity() {
        BeaconActivity activity = null;
        if (getActivity() != null) {
            activity = (BeaconActivity) getActivity();
        }
        return activity;
    }

    /**
     * Exactly one of the two is visible: true hides the WebView (GONE) behind the progress frame,
     * and false does the reverse.
     */
    private void showProgressAnimation(boolean show) {
        if (show) {
            mWebView.setVisibility(View.GONE);
            flProgress.setVisibility(View.VISIBLE);
        } else {
            mWebView.setVisibility(View.VISIBLE);
            flProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the lines with no separator, so "<p>a</p>\n<p>b</p>" becomes "<p>a</p><p>b</p>". The
     * reader decodes with the platform default charset. On an IOException, such as a missing
     * asset, "" is returned.
     */
    private String getContentFromLocalFile(String fname) {
        String content = "";
        try (InputStream in = mAssetManager.open(fname);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
            }
            content = out.toString();
        } catch (IOException e) {
        }
        return content;
    }
}
