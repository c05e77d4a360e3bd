/*
 * Shows a web page in a full-screen dialog and watches where it navigates. The first navigation
 * whose URL starts with the callback prefix is kept from loading. Its oauth_verifier or error
 * query parameter goes to the DialogListener, and then the dialog closes. The WebViewClient field
 * carries the whole control path, while onCreate only builds the view tree and starts the load. A
 * progress dialog is created when a page starts and dismissed when a page finishes, when the
 * callback arrives or when a load error occurs.
 */
package co.quadetor.app.utils;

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

/**
 * Full-screen dialog hosting a WebView for Twitter's authorization page, styled like the OAuth2
 * dialogs. It stops at the first navigation to the callback URL and hands over its oauth_verifier.
 */
public class TwitterDialog extends Dialog {

    private final String TAG = "TwitterDialog";

    /**
     * Names of the query parameters read from the callback URL.
     */
    private static final String OAUTH_VERIFIER = "oauth_verifier";
    private static final String ERROR = "error";

    /**
     * Created lazily at the first page start and set back to null whenever it is dismissed, so a
     * chain of redirects that starts several pages shares one progress dialog.
     */
    private ProgressDialog mProgressDialog;
    private String mUrl;
    private String mCallbackUrl;
    private DialogListener mDialogListener;
    private WebView mWebView;
    private FrameLayout mContent;
    private Activity mActivity;

    public interface DialogListener {
        void onFinished(String oauthVerifier);

        void onError(String error);
    }

    /**
     * Nothing loads until the dialog is shown, because onCreate starts loading url. callbackUrl is
     * matched as a prefix, so extra query parameters added by the server still match.
     */
    public TwitterDialog(Activity activity, String url, String callbackUrl, DialogListener dialogListener) {
        // The translucent no-title theme, together with the MATCH_PARENT content, makes the dialog
        // cover the whole screen.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        mActivity = activity;
        mUrl = url;
        mCallbackUrl = callbackUrl;
        mDialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before addContentView, because the window rejects feature requests once
        // it has content.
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
        // The client is set before loadUrl, so the first load's onPageStarted already creates the
        // progress dialog.
        mWebView.setWebViewClient(twitterWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    private WebViewClient twitterWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The query carries the verifier, so only the part before it is logged
            Tools.logD(TAG, "Redirect URL: " + url.split("\\?")[0]);

            // The callback is matched as a prefix. For a callback P, the URL
            // P?oauth_token=a&oauth_verifier=b matches and gives the verifier b.
            if (url.startsWith(mCallbackUrl)) {
                Uri uri = Uri.parse(url);
                String verifier = uri.getQueryParameter(OAUTH_VERIFIER);
                // A refused login comes back without a verifier.
                if (verifier != null) {
                    mDialogListener.onFinished(verifier);
                } else {
                    String error = uri.getQueryParameter(ERROR);
                    // When there is no error parameter either, the listener gets access_denied as
                    // the reason.
                    mDialogListener.onError(error != null ? error : "access_denied");
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                TwitterDialog.this.dismiss();
                // Returning true stops the WebView from loading the callback URL itself, while
                // false lets every other URL load normally.
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error reported here also ends the flow: the listener gets the platform's
            // description and the dialog closes.
            mDialogListener.onError(description);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            TwitterDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mProgressDialog == null) {
                mProgressDialog = Tools.getIndeterminateProgressDialog(mActivity);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    };
}
