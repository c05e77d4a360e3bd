/*
 * Shows a full-screen dialog holding a WebView that loads the authorization URL and watches each
 * navigation for one that starts with the redirect URI. When such a URL arrives, its query is
 * parsed into a map and handed to the DialogListener, as an error if it has an "error" key or as a
 * finished result otherwise, and then the dialog closes. A load failure also goes to the listener
 * and closes the dialog. One progress dialog field is shared by the WebViewClient callbacks: it is
 * set when a page starts loading and cleared on finish, redirect or error.
 */
package co.quadetor.app.utils.google.oauth2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.quadetor.app.utils.Tools;

import java.util.Map;

public class GoogleDialog extends Dialog {

    private final String TAG = "GoogleDialog";

    private String mUrl;
    private String mRedirectUri;
    private Activity mActivity;
    private FrameLayout mContent;
    private WebView mWebView;
    private ProgressDialog mProgressDialog;
    private DialogListener mDialogListener;


    public GoogleDialog(Activity activity, String url, String redirectUri, DialogListener dialogListener) {
        // The translucent, title-less theme lets the WebView cover the screen over the calling
        // activity.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        mActivity = activity;
        mUrl = url;
        mRedirectUri = redirectUri;
        mDialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // mContent must exist before setUpWebView runs, because that method adds the WebView's
        // container to it.
        mContent = new FrameLayout(getContext());
        setUpWebView();
        addContentView(mContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void setUpWebView() {
        LinearLayout webViewContainer = new LinearLayout(getContext());

        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The client is set before loadUrl so that the very first navigations are already checked
        // for the redirect.
        mWebView.setWebViewClient(googleWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }

    private WebViewClient googleWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The query may carry the authorization code, so only the part before it is logged
            Tools.logD(TAG, "Redirect URL: " + url.split("\\?")[0]);
            if (url.startsWith(mRedirectUri)) {
                Map<String, String> values = Util.parseUrl(url);

                if (values.containsKey(GoogleOAuth2.ERROR)) {
                    mDialogListener.onError(values.get(GoogleOAuth2.ERROR));
                } else {
                    mDialogListener.onFinished(mActivity, values);
                }
                // The progress dialog is cleared here as well, since the dialog that hosts the
                // WebView is about to close.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                GoogleDialog.this.dismiss();
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error on any page ends the flow: the listener receives the WebView's
            // description text and the dialog closes.
            super.onReceivedError(view, errorCode, description, failingUrl);
            mDialogListener.onError(description);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            GoogleDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only one progress dialog is kept, so later page starts reuse it until onPageFinished
            // clears the field.
            if (mProgressDialog == null)
                mProgressDialog = Tools.getIndeterminateProgressDialog(mActivity);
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

    /**
     * onFinished receives the activity given to the constructor plus the parsed redirect query.
     * onError receives either the "error" value from that query or the WebView's error
     * description.
     */
    public interface DialogListener {
        public abstract void onFinished(Activity activity, Map<String, String> values);

        public abstract void onError(String typeError);
    }
}
