/*
 * Coordinates the Instagram login. It holds the client settings, opens an InstagramDialog on the
 * authorization URL built by RequestBuilder, and relays the dialog's outcome to a
 * ListenerInstagramOAuth2. It also fetches the current user's profile on a background thread
 * through HttpClient and Util, using the access token the dialog saved in preferences. Expected
 * order: getInstance(context), set the client ID, redirect URI and listener, then
 * authorize(activity). After success, getUser and getAccessToken read the stored token through the
 * context given at first creation.
 */
package co.quadetor.app.utils.instagram.oauth2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import co.quadetor.app.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * An instance of this class provides a simple
 * method of authorizing using a webview to interface with instagram.
 * 
 */
public class InstagramOAuth2 {
    public static final String URL_TOKEN = "https://api.instagram.com/oauth/access_token";
    public static final String URL_AUTH  = "https://api.instagram.com/oauth/authorize/";
    /**
     * getUser appends "self?access_token=" plus the token to this base.
     */
    private static final String URL_USER_INFO = "https://api.instagram.com/v1/users/";

    public static final String ACCESS_TOKEN = "access_token";
    public static final String ID_TOKEN = "id_token";
    public static final String ERROR = "error";

	/**
	 * Created by the first getInstance call; the context passed on any later call is ignored.
	 */
	private static InstagramOAuth2 instance;

    private final String TAG = "InstargamOAuth2";
    private ListenerInstagramOAuth2 mListenerInstagramOAuth2;
    private HttpClient mHttpClient;
    private RequestBuilder mRequestBuilder;

    private String mClientId;
    private String mRedirectUri;
    private String mClientSecret;
    /**
     * Context from the first getInstance call, used only to read and clear the stored token.
     */
    private Context mContext;

    // Listener for retrieving tokens from InstagramDialog
    private InstagramDialog.DialogListener mDialogListener = new InstagramDialog.DialogListener() {
        @Override
        public void onFinished(Activity activity, Map<String, String> values) {
            mListenerInstagramOAuth2.onFinished(values);
        }

        @Override
        public void onError(String typeError) {
            // Only "access_denied" maps to "Access denied". Every other value, including WebView
            // error descriptions, becomes "Unknown error".
            String errorMsg = "Unknown error";

            if (typeError.equals("access_denied"))
                errorMsg = "Access denied";

            if(mListenerInstagramOAuth2 != null)
                mListenerInstagramOAuth2.onError(errorMsg);
        }
    };

    // Constructor
    private InstagramOAuth2(Context context) {
        mContext = context;
        mRequestBuilder = RequestBuilder.getInstance();
        mHttpClient = HttpClient.getInstance();
    }

    // Instance Singleton
    public static InstagramOAuth2 getInstance(Context context) {
       if (instance == null)
           instance = new InstagramOAuth2(context);
       return instance;
    }

    // Setters

    // Set listener
    public void setListenerInstagramOAuth2(ListenerInstagramOAuth2 listenerInstagramOAuth2) {
        mListenerInstagramOAuth2 = listenerInstagramOAuth2;
    }

    // Client ID setter
    public void setClientId(String clientId){
        mClientId = clientId;
    }

    // Redirect URI setter
    public void setRedirectUri(String redirectUri){
        mRedirectUri = redirectUri;
    }

    // Client Secret setter
    public void setClientSecret(String clientSecret){
        mClientSecret = clientSecret;
    }

    public interface ListenerInstagramOAuth2 {
        public void onFinished(final Map<String, String> valuesHashMap);
        public void onError(final String typeError);
    }

    // check if the authorizatin info is valid
    public boolean isValidAuthorizationInfo() {
        // Checks only for null, so empty strings count as valid.
        return (mClientId != null) && (mClientSecret != null) && (mRedirectUri != null);
    }

    // Perform the oauth2 authorization
    public void authorize(Activity activity) {

        // Only the activity passed here, not the stored context, hosts the dialog and stores the
        // token.
        if (activity != null) {
            // load the request url
            String urlRequest = mRequestBuilder.getRequestUrlForToken(mClientId, mRedirectUri);
            // The dialog reports through mDialogListener, so its errors pass through the message
            // mapping above before reaching the listener.
            InstagramDialog instagramDialog = new InstagramDialog(activity, urlRequest, mRedirectUri, mDialogListener);
            instagramDialog.show();
        }
        else {
            Tools.logD(TAG, "Need activity's context");
        }
    }

    /**
     * The token is read on the calling thread when execute is called and passed as params[0]. The
     * request and JSON parsing run in doInBackground, and the callback is invoked from
     * onPostExecute.
     */
    public void getUser(final InstagramApiRequest.UserInfoCallback userInfoCallback) {
        new AsyncTask<String, Void, Map<String, String>>() {

            @Override
            protected void onPreExecute() {}

            @Override
            protected Map<String, String> doInBackground(String... params) {
                Map<String, String> userInfo;

                // Reassigns the same singleton the constructor already stored.
                mHttpClient = HttpClient.getInstance();

                try {
                    String userInfoAsJson = mHttpClient.sendGetRequest(URL_USER_INFO + "self?access_token=" + params[0], null);
                    // a failed request yields no body
                    if (userInfoAsJson == null)
                        userInfo = new HashMap<String, String>();
                    else
                        userInfo = Util.parseJsonWithUserInfo(userInfoAsJson);
                }
                catch (JSONException e)
                {
                    // A body without a "data" object, or any other invalid JSON, yields an empty
                    // map, which onPostExecute treats as an error.
                    userInfo = new HashMap<String, String>();
                }
                return userInfo;
            }

            @Override
            protected void onPostExecute(Map<String, String> userInfo) {
                if(userInfoCallback != null) {
                    // Success needs at least one field and no error key. An empty map goes to
                    // onError with null, because get finds no error entry.
                    if ((userInfo.size() != 0) && !userInfo.containsKey(InstagramApiRequest.ERROR)) {
                        userInfoCallback.onFinished(userInfo);
                        Tools.logD(TAG, "User's data (" + userInfo.toString() + ")");
                    }
                    else {
                        userInfoCallback.onError(userInfo.get(InstagramApiRequest.ERROR));
                    }
                }
            }
        }.execute(getAccessToken());
    }

    // Clears the stored token information
    public void clearTokenInformation() {
        // Without a stored context nothing is cleared.
        if (mContext != null) {
            Util.clearData(mContext);
        }
    }

    /**
     * Null when there is no context or no token has been saved yet.
     */
    public String getAccessToken() {
        String accessToken = null;
        if(mContext != null)
            accessToken = Util.getAccessToken(mContext);
        return accessToken;
    }

}
