/*
 * Shows a full-screen dialog containing a WebView that loads the authorization page and watches
 * each navigation for the redirect URI. When a URL starting with that URI is requested, the dialog
 * parses it, saves the access token on success, reports success or the error to its
 * DialogListener, and dismisses itself. A page load error also reports and dismisses.
 * mProgressDialog is the state shared by the WebViewClient callbacks: a spinner is created when a
 * page starts loading and removed when loading finishes or the dialog closes. Build it with the
 * activity, URL, redirect URI and listener, then call show(). onCreate builds the view.
 */
package co.quadetor.app.utils.instagram.oauth2;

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

/**
 * WebView dialog
 * 
 */
public class InstagramDialog extends Dialog {
	private final String TAG = "InstagramDialog";

	/**
	 * Null whenever no spinner is showing. onPageStarted only creates one when this is null, so
	 * overlapping page loads share a single spinner.
	 */
	private ProgressDialog mProgressDialog;
	private String mUrl;
    private DialogListener mDialogListener;
	/**
	 * Hosts the spinner and serves as the Context used to save the token.
	 */
	private Activity mActivity;

	private FrameLayout mContent;
    private WebView mWebView;
    /**
     * Prefix that every navigation URL is compared against to detect the end of the login.
     */
    private String mRedirectUri;

	// Listener for retrieving tokens from InstagramDialog
	public interface DialogListener {
		public abstract void onFinished(Activity activity, Map<String, String> values);
		public abstract void onError(String error);
	}

	public InstagramDialog(Activity activity, String url, String redirectUri,
			DialogListener dialogListener) {
		// The translucent no-title theme lets the dialog cover the activity without a title bar.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);

		this.mActivity = activity;
		this.mUrl = url;
        this.mRedirectUri = redirectUri;
        this.mDialogListener = dialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is added, so this has to come
		// before addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContent = new FrameLayout(getContext());

		setUpWebView();

		addContentView(mContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	@SuppressWarnings("deprecation")
	private void setUpWebView() {
		LinearLayout webViewContainer = new LinearLayout(getContext());

		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// The client is attached before loadUrl, so even the first navigation is already watched.
		mWebView.setWebViewClient(instagramWebViewClient);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		webViewContainer.addView(mWebView);

		mContent.addView(webViewContainer);
	}

    private WebViewClient instagramWebViewClient = new WebViewClient() {

		// Runs for each navigation the page requests, which is where the redirect carrying the
		// token or error is caught.
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Tools.logD(TAG, "Redirect URL: " + url);
            // check the url we load
            if (url.startsWith(mRedirectUri)) {
				// parse url
				Map<String, String> values = Util.parseUrl(url);

                // A redirect that carries neither query nor fragment parameters is turned into an
                // error, so the branch below reports it instead of saving a null token.
                if (values.isEmpty())
                    values.put(InstagramOAuth2.ERROR, "Unknown error");

				if (values.containsKey(InstagramOAuth2.ERROR)) {
                    mDialogListener.onError(values.get(InstagramOAuth2.ERROR));
				} else {
                    // For a redirect ending in "#access_token=abc", the map is {access_token=abc},
                    // so "abc" is stored and the same map goes to onFinished.
                    Util.saveData(mActivity, values.get(InstagramOAuth2.ACCESS_TOKEN));
                    mDialogListener.onFinished(mActivity, values);
				}
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                InstagramDialog.this.dismiss();
                // Returning true stops the WebView from loading the redirect URI itself. Returning
                // false below lets every other URL load normally.
                return true;
            }
            return false;
        }

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The listener receives the WebView's error description text, not an error code.
			mDialogListener.onError(description);

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			InstagramDialog.this.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			if(mProgressDialog == null) {
				mProgressDialog = Tools.getIndeterminateProgressDialog(mActivity);
				mProgressDialog.show();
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
