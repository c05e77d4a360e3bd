/*
 * Shows the LinkedIn authorization page full screen in a WebView and watches each navigation for
 * one that begins with the redirect URI. When that redirect arrives, its query is parsed and the
 * listener gets one of three outcomes: the provider's error code, "state_mismatch", or the parsed
 * parameters; then the dialog closes itself. The expected state is taken from the authorization
 * URL when the dialog is built, so the URL passed in must carry a state parameter. A page load
 * error also reports to the listener and closes the dialog, and one progress dialog is kept in a
 * field across page loads.
 */
package co.quadetor.app.utils.linkedin.oauth2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.quadetor.app.utils.Tools;

import java.util.Map;

public class LinkedinDialog extends Dialog {

    private final String TAG = "LinkedinDialog";

    private ProgressDialog mProgressDialog;
    private String mUrl;
    private DialogListener mDialogListener;
    private WebView mWebView;
    private FrameLayout mContent;
    private Activity mActivity;
    private String mRedirectUri;
    private String mState;

    public interface DialogListener {
        void onFinished(Activity activity, Map<String, String> params);
        void onError(String error);
    }

    public LinkedinDialog(Activity activity, String url, String redirectUri, DialogListener dialogListener) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        mActivity = activity;
        mUrl = url;
        mRedirectUri = redirectUri;
        mDialogListener = dialogListener;
        // A null URL leaves the expected state null, so every redirect without an error code then
        // ends as "state_mismatch".
        mState = url != null ? Uri.parse(url).getQueryParameter("state") : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is added, which is why this precedes
        // addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContent = new FrameLayout(getContext());

        setUpWebView();
        addContentView(mContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setUpWebView() {
        LinearLayout webViewContainer = new LinearLayout(getContext());

        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The custom client is attached before loadUrl so the first page's callbacks and redirects
        // already go through it.
        mWebView.setWebViewClient(linkedinWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    private WebViewClient linkedinWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Tools.logD(TAG, "Redirect URL: " + url);

            // Only URLs starting with the redirect URI are handled here; returning false for all
            // others lets the WebView load them normally.
            if (url.startsWith(mRedirectUri)) {
                Map<String, String> values = Util.parseUrl(url);

                // The error key is checked first, so a provider error is reported even when the
                // state would not match.
                if (values.containsKey(LinkedinOAuth2.ERROR)) {
                    mDialogListener.onError(values.get(LinkedinOAuth2.ERROR));
                } else if (mState == null || !mState.equals(Uri.parse(url).getQueryParameter("state"))) {
                    mDialogListener.onError("state_mismatch");
                } else {
                    // values holds the raw, still-encoded query parameters, such as "code" and
                    // "state".
                    mDialogListener.onFinished(mActivity, values);
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                LinkedinDialog.this.dismiss();
                // Returning true stops the WebView from loading the redirect URI itself.
                return true;
            }

            return false;
        }

        // Any load error sends the WebView's description to the listener and closes the dialog, so
        // the flow ends with no retry.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mDialogListener.onError(description);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            LinkedinDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Redirect chains fire onPageStarted several times; the null check keeps a single
            // progress dialog instead of stacking new ones.
            if (mProgressDialog == null) {
                mProgressDialog = Tools.getIndeterminateProgressDialog(mActivity);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Nulling the field lets the next page start obtain a fresh progress dialog.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    };
}
