/*
 * Runs the LinkedIn OAuth2 sign-in and profile lookup from one shared instance. Callers set the
 * API key, secret and redirect URI, may check them with isValidAuthorizationInfo, set a listener,
 * then call authorize, which opens LinkedinDialog on a URL from RequestBuilder. When the dialog
 * returns a code, the dialog listener starts TaskGettingToken, which exchanges the code, stores
 * the access token through Util and reports to the listener; dialog errors are turned into short
 * messages for the same listener. getUser later reads the stored token and fetches and parses the
 * profile in the background for a separate callback.
 */
package co.quadetor.app.utils.linkedin.oauth2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import co.quadetor.app.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import co.quadetor.app.utils.instagram.oauth2.HttpClient;

/**
 * Key, secret, redirect URI, listener and context live in the single instance, so every caller
 * shares them and can overwrite what another caller set.
 */
public class LinkedinOAuth2 {

    //-------------------------------------------------------------------------------------
    // Fields of class
    //-------------------------------------------------------------------------------------
    private final String TAG = "LinkedinOAuth2";

    // Instance of class
    private static LinkedinOAuth2 instance;

    // API Key
    private String mApiKey;

    // Secret Key
    private String mSecretKey;

    // URL Redirect
    private String mRedirectUri;

    // Url api linkedin
    public static final String URL_AUTH = "https://www.linkedin.com/uas/oauth2/authorization";

    public static final String URL_TOKEN = "https://www.linkedin.com/uas/oauth2/accessToken";

    /**
     * The response from this endpoint is parsed as XML by Util.parseXmlWithUserInfo.
     */
    private static final String URL_USER_INFO = "https://api.linkedin.com/v1/people/~";

    /**
     * Serves both as the response_type value in the authorization URL and as the key of the code
     * among the redirect parameters.
     */
    public static final String CODE = "code";

    public static final String ACCESS_TOKEN = "access_token";

    /**
     * Looked up both among the redirect parameters and in the token JSON.
     */
    public static final String ERROR = "error";

    // Context
    private Context mContext;

    // Listener callback functions
    private ListenerLinkedinOAuth2 mListenerLinkedinOAuth2;

    // Request Building
    private RequestBuilder mRequestBuilder;

    // Custom HttpClient
    private HttpClient mHttpClient;


    //-------------------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------------------
    private LinkedinOAuth2(Context context) {
        mContext = context;
        // Both helpers are shared singletons fetched once here.
        mRequestBuilder = RequestBuilder.getInstance();
        mHttpClient = HttpClient.getInstance();
    }

    //-------------------------------------------------------------------------------------
    // Get the instance of class
    //-------------------------------------------------------------------------------------
    public static LinkedinOAuth2 getInstance(Context context) {
        // Only the first call's context is kept; later calls return the same instance and ignore
        // their argument.
        if (instance == null) {
            instance = new LinkedinOAuth2(context);
        }
        return instance;
    }

    //-------------------------------------------------------------------------------------
    // Interface for OAuth2 Request
    //-------------------------------------------------------------------------------------
    public interface ListenerLinkedinOAuth2 {
        void onFinished(Map<String, String> userInfo);

        void onError(String error);
    }

    //-------------------------------------------------------------------------------------
    // Dialog listener
    //-------------------------------------------------------------------------------------
    private LinkedinDialog.DialogListener mDialogListener = new LinkedinDialog.DialogListener() {
        // The listener field is read when the code arrives, not when authorize ran, so whichever
        // listener is set at that moment receives the result.
        @Override
        public void onFinished(Activity activity, Map<String, String> params) {
            Tools.logD(TAG, params.toString());

            TaskGettingToken task = new TaskGettingToken(activity, mRequestBuilder,
                    mListenerLinkedinOAuth2);
            // Order matters: TaskGettingToken reads code, key, secret and redirect URI as
            // strings[0] to strings[3]. The code is the still-encoded value from Util.parseUrl, or
            // null if the redirect had none.
            task.execute(params.get(CODE),
                    mApiKey,
                    mSecretKey,
                    mRedirectUri);
        }

        @Override
        public void onError(String typeError) {
            Tools.logD(TAG, typeError);

            // Only "access_denied" gets its own text; every other value, including
            // "state_mismatch" and WebView error descriptions, becomes "Unknown error".
            String error = "Unknown error";
            if (typeError.equals("access_denied")) {
                error = "Access denied";
            }

            // With no listener set, the error is only logged.
            if (mListenerLinkedinOAuth2 != null) {
                mListenerLinkedinOAuth2.onError(error);
            }
        }
    };

    //-------------------------------------------------------------------------------------
    // Setup listener
    //-------------------------------------------------------------------------------------
    public void setListenerLinkedinOAuth2(ListenerLinkedinOAuth2 listenerLinkedinOAuth2) {
        mListenerLinkedinOAuth2 = listenerLinkedinOAuth2;
    }

    //-------------------------------------------------------------------------------------
    // Setup API Key
    //-------------------------------------------------------------------------------------
    public void setApiKey(String key) {
        mApiKey = key;
    }

    //-------------------------------------------------------------------------------------
    // Setup Redirect uri
    //-------------------------------------------------------------------------------------
    public void setRedirectUri(String redirectUri) {
        mRedirectUri = redirectUri;
    }

    //-------------------------------------------------------------------------------------
    // Setup Secret Key
    //-------------------------------------------------------------------------------------
    public void setSecretKey(String secretKey) {
        mSecretKey = secretKey;
    }

    //-------------------------------------------------------------------------------------
    // Check the Authorization information is valid
    //-------------------------------------------------------------------------------------
    public boolean isValidAuthorizationInfo() {
        // Only non-null is checked, so empty strings pass.
        return (mApiKey != null && mSecretKey != null && mRedirectUri != null);
    }

    //-------------------------------------------------------------------------------------
    // Opens Linkedin Authorization WebView
    //-------------------------------------------------------------------------------------
    public void authorize(Activity activity) {
        // A null activity only logs and returns, with no callback to the listener.
        if (activity == null) {
            Tools.logD(TAG, "Need activity's context");
            return;
        }
        // Each call builds a URL with a fresh random state, which the dialog reads back to check
        // the redirect.
        LinkedinDialog linkedinDialog =
                new LinkedinDialog(activity,
                        mRequestBuilder.getRequestUrlForCode(mApiKey, mRedirectUri),
                        mRedirectUri,
                        mDialogListener);
        linkedinDialog.show();
    }

    //-------------------------------------------------------------------------------------
    // Get User Information
    //-------------------------------------------------------------------------------------
    public void getUser(final LinkedinApiRequest.UserInfoCallback userInfoCallback) {
        new AsyncTask<String, Void, Map<String, String>>() {

            private String mAccessToken;

            @Override
            protected void onPreExecute() {
                // The stored token is read on the UI thread before the request starts and is then
                // used by doInBackground.
                mAccessToken = Util.getAccessToken(mContext);
            }

            @Override
            protected Map<String, String> doInBackground(String... strings) {
                mHttpClient = HttpClient.getInstance();

                Map<String, String> userInfo;
                try {
                    // The token is appended as the oauth2_access_token query parameter without URL
                    // encoding.
                    String urlAddress = URL_USER_INFO + "?" + "oauth2_access_token" + "=" + mAccessToken;
                    userInfo = Util.parseXmlWithUserInfo(mHttpClient.sendGetRequest(urlAddress, null));
                } catch (JSONException e) {
                    // A JSONException leaves an empty map, which onPostExecute treats as an error.
                    userInfo = new HashMap<>();
                }
                return userInfo;
            }

            @Override
            protected void onPostExecute(Map<String, String> userInfo) {
                // With a null callback the result is dropped.
                if (userInfoCallback != null) {
                    // A parsed response always carries the name key, so an empty map means the
                    // request or XML parse failed; parseXmlWithUserInfo never adds the error key,
                    // so the callback then receives null.
                    if (userInfo.size() == 0 || userInfo.containsKey(LinkedinApiRequest.ERROR)) {
                        userInfoCallback.onError(userInfo.get(LinkedinApiRequest.ERROR));
                        return;
                    }
                    userInfoCallback.onFinished(userInfo);
                }
            }
        }.execute(getAccessToken());
    }

    //-------------------------------------------------------------------------------------
    // Clear Tokens from Device
    //-------------------------------------------------------------------------------------
    public void clearTokenInformation() {
        if (mContext != null) {
            // Removes the stored token and the other LinkedIn preference keys; the key, secret and
            // redirect URI set on this instance stay.
            Util.clearData(mContext);
        }
    }

    //-------------------------------------------------------------------------------------
    // Get the stored Access token
    //-------------------------------------------------------------------------------------
    public String getAccessToken() {
        // Returns null when there is no context or no token has been saved.
        String accessToken = null;
        if (mContext != null) {
            accessToken = Util.getAccessToken(mContext);
        }
        return accessToken;
    }
}
