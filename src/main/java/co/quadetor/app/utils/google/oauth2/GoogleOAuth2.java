/*
 * Drives the authorization-code sign-in: authorize opens a GoogleDialog with a URL from
 * RequestBuilder, and the dialog's result reaches mDialogListener, which starts a TaskGettingToken
 * to trade the code for tokens that are then stored through Util. getNewAccessToken runs the same
 * task with the stored refresh token, and getUser sends the stored access token to the user-info
 * endpoint on a background task. A single shared instance holds the client settings, so
 * setClientId, setClientSecret and setRedirectUri must be called before authorize, and
 * isValidAuthorizationInfo checks exactly those three. The token getters read preferences through
 * the context given when the instance was first created.
 */
package co.quadetor.app.utils.google.oauth2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import co.quadetor.app.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import co.quadetor.app.utils.instagram.oauth2.HttpClient;

public class GoogleOAuth2 {

    public static final String SCOPE_USERINFO_PROFILE = "https://www.googleapis.com/auth/userinfo.profile";
    public static final String SCOPE_USERINFO_EMAIL = "https://www.googleapis.com/auth/userinfo.email";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final String SCOPE_PLUS_ME = "https://www.googleapis.com/auth/plus.me";

    public static final String URL_AUTH = "https://accounts.google.com/o/oauth2/auth";
    public static final String URL_TOKEN = "https://accounts.google.com/o/oauth2/token";

    public static final String CODE = "code";
    public static final String ERROR = "error";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String TOKEN_TYPE = "token_type";
    public static final String EXPIRES_IN = "expires_in";
    public static final String ID_TOKEN = "id_token";
    public static final String REFRESH_TOKEN = "refresh_token";

    private static final String URL_USER_INFO = "https://www.googleapis.com/oauth2/v1/userinfo";

    /**
     * Holds the one shared object, which getInstance creates lazily and nothing here resets.
     */
    private static GoogleOAuth2 instance;

    private final String TAG = "GoogleOAuth2";
    private RequestBuilder mRequestBuilder;
    private HttpClient mHttpClient;
    /**
     * The context from the first creation, used for every preference read and clear.
     */
    private Context mContext;

    /**
     * Receives the code-exchange results and the dialog errors. When it is null, dialog errors are
     * only logged.
     */
    private ListenerGoogleOAuth2 mListenerGoogleOAuth2;
    private List<String> mScope;
    /**
     * Set to true by the constructor. When true, the authorization URL asks for offline access, so
     * the token reply can include a refresh token.
     */
    private boolean isOfflineAccess;
    private String mRedirectUri;
    private String mClientId;
    private String mClientSecret;

    /**
     * Links the dialog to the token task: a code from the redirect is exchanged using the client
     * id, secret and redirect URI set on this object at that moment.
     */
    private GoogleDialog.DialogListener mDialogListener = new GoogleDialog.DialogListener() {

        @Override
        public void onFinished(Activity activity, Map<String, String> values) {
            // Only the keys are logged, the values hold the authorization code
            Tools.logD(TAG, values.keySet().toString());
            // The argument order must match TaskGettingToken.doInBackground in code mode: code,
            // client id, client secret, redirect URI. The false flag selects that mode and makes
            // the task show a progress dialog.
            new TaskGettingToken(activity, mRequestBuilder,
                    mListenerGoogleOAuth2, false).execute(
                    values.get(GoogleOAuth2.CODE), mClientId,
                    mClientSecret, mRedirectUri);
        }

        @Override
        public void onError(String typeError) {
            Tools.logD(TAG, typeError);
            // Any error other than "access_denied" reaches the listener as "Unknown error", so the
            // raw error text appears only in the log.
            String error_message = "Unknown error";

            if (typeError.equals("access_denied"))
                error_message = "Access denied";

            if (mListenerGoogleOAuth2 != null)
                mListenerGoogleOAuth2.onError(error_message);
        }
    };

    private GoogleOAuth2(Context context) {
        mContext = context;
        mRequestBuilder = RequestBuilder.getInstance();
        mHttpClient = HttpClient.getInstance();
        // The default scopes are Plus login, e-mail and profile. setScope replaces this list as a
        // whole.
        mScope = new ArrayList<String>();
        mScope.add(GoogleOAuth2.SCOPE_PLUS_LOGIN);
        mScope.add(GoogleOAuth2.SCOPE_USERINFO_EMAIL);
        mScope.add(GoogleOAuth2.SCOPE_USERINFO_PROFILE);
        setOfflineAccess();
    }

    /**
     * The context is used only on the first call. Later calls return the same object with the
     * first context, whatever they pass.
     */
    public static GoogleOAuth2 getInstance(Context context) {
        if (instance == null)
            instance = new GoogleOAuth2(context);
        return instance;
    }

    public void setListenerGoogleOAuth2(ListenerGoogleOAuth2 listenerGoogleOAuth2) {
        mListenerGoogleOAuth2 = listenerGoogleOAuth2;
    }

    public void setClientId(String clientId) {
        mClientId = clientId;
    }

    public void setRedirectUri(String redirectUri) {
        mRedirectUri = redirectUri;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it appear in the next
     * authorization URL.
     */
    public void setScope(List<String> scope) {
        mScope = scope;
    }

    public void setClientSecret(String clientSecret) {
        mClientSecret = clientSecret;
    }

    public void setOnlineAccess() {
        isOfflineAccess = false;
    }

    public void setOfflineAccess() {
        isOfflineAccess = true;
    }

    public boolean isValidAuthorizationInfo() {
        return (mClientId != null && mClientSecret != null && mRedirectUri != null);
    }

    /**
     * A null activity is only logged, and no listener is called.
     */
    public void authorize(Activity activity) {
        if (activity == null) {
            Tools.logD(TAG, "Need activity's context");
        } else {
            // The dialog also receives the configured redirect URI, so it can recognise the return
            // navigation.
            new GoogleDialog(activity, mRequestBuilder
                    .getRequestUrlForCode(mClientId, mRedirectUri, mScope, isOfflineAccess),
                    mRedirectUri, mDialogListener).show();
        }
    }

    /**
     * Uses the refresh token saved by an earlier exchange. The listener passed here, not the
     * stored one, gets the result, and no progress dialog is shown in this mode.
     */
    public void getNewAccessToken(Activity activity, ListenerGoogleOAuth2 listenerGoogleOAuth2) {
        if (activity == null) {
            Tools.logD(TAG, "Need activity's context");
        } else {
            new TaskGettingToken(activity, mRequestBuilder,
                    listenerGoogleOAuth2, true).execute(
                    Util.getRefreshToken(activity), mClientId, mClientSecret);
        }
    }

    /**
     * The access token is read on the calling thread when execute is called, and it arrives in
     * doInBackground as params[0].
     */
    public void getUser(GoogleApiRequest.UserInfoCallback callback) {
        new AsyncTask<String, Void, Map<String, String>>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Map<String, String> doInBackground(String... params) {
                mHttpClient = HttpClient.getInstance();
                try {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + params[0]);
                    return Util.parseJsonWithUserInfo(mHttpClient.sendGetRequest(URL_USER_INFO, headers));
                } catch (JSONException e) {
                    // A reply that is not valid JSON gives an empty map, which onPostExecute turns
                    // into onError(null).
                    return new HashMap<String, String>();
                }
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                if (callback != null) {
                    // A non-empty map without "error" counts as success; for example, {user_id=42,
                    // user_name=...} goes to onFinished.
                    if (result.size() != 0 && !result.containsKey(GoogleOAuth2.ERROR)) {
                        callback.onFinished(result);
                    } else {
                        callback.onError(result.get(GoogleOAuth2.ERROR));
                    }
                }
            }
        }.execute(getAccessToken());
    }

    public void clearTokenInformation() {
        if (mContext != null) {
            Util.clearData(mContext);
        }
    }

    public String getAccessToken() {
        String result = null;
        if (mContext != null) {
            result = Util.getAccessToken(mContext);
        }

        return result;
    }

    public String getIdToken() {
        String result = null;
        if (mContext != null) {
            result = Util.getIdToken(mContext);
        }

        return result;
    }

    public boolean isTokenExpired() {
        // With no context the result stays true, so the token counts as expired.
        boolean result = true;
        if (mContext != null) {
            result = Util.isTokenExpired(mContext);
        }

        return result;
    }

    /**
     * Listener
     */

    public interface ListenerGoogleOAuth2 {
        public void onFinished(Map<String, String> values);

        public void onError(String typeError);
    }
}
