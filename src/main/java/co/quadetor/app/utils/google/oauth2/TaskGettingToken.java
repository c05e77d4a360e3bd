/*
 * Posts to the token endpoint on a background thread, either exchanging an authorization code or
 * using a refresh token, as chosen by the constructor flag. Util parses the JSON reply into a map.
 * On success the tokens and expiry are saved to preferences before the listener is told; otherwise
 * the listener receives the error value. A progress dialog is shown only for the code exchange.
 */
package co.quadetor.app.utils.google.oauth2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import co.quadetor.app.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import co.quadetor.app.utils.instagram.oauth2.HttpClient;

public class TaskGettingToken extends AsyncTask<String, Void, Map<String, String>> {

    private Activity mActivity;
    private RequestBuilder mRequestBuilder;
    /**
     * Listener
     */
    private GoogleOAuth2.ListenerGoogleOAuth2 mListenerGoogleOAuth2;
    /**
     * Loading
     */
    private ProgressDialog mProgressDialog;
    /**
     * Network connection
     */
    private HttpClient mHttpClient;

    /**
     * When true, the params are refresh token, client id and client secret. When false, they are
     * code, client id, client secret and redirect URI.
     */
    private boolean isGettingAccessTokenThroughRefreshToken;

    public TaskGettingToken(Activity activity, RequestBuilder requestBuilder,
                            GoogleOAuth2.ListenerGoogleOAuth2 listenerGoogleOAuth2,
                            boolean isGettingAccessTokenThroughRefreshToken) {
        mActivity = activity;
        mRequestBuilder = requestBuilder;
        mListenerGoogleOAuth2 = listenerGoogleOAuth2;
        this.isGettingAccessTokenThroughRefreshToken = isGettingAccessTokenThroughRefreshToken;
    }

    @Override
    protected void onPreExecute() {
        // A refresh runs with no visible progress.
        if (!isGettingAccessTokenThroughRefreshToken)
            mProgressDialog = Tools.getIndeterminateProgressDialog(mActivity);
    }

    @Override
    protected Map<String, String> doInBackground(String... params) {
        mHttpClient = HttpClient.getInstance();
        try {
            Map<String, String> queryParams;
            if (isGettingAccessTokenThroughRefreshToken) {
                queryParams = mRequestBuilder.getRequestForAccessTokenThroughRefreshToken(
                        params[0], params[1], params[2]);
            } else {
                queryParams = mRequestBuilder.getRequestForAccessToken(
                        params[0], params[1], params[2], params[3]);
            }

            // Both modes post to the same token endpoint; only the parameter map differs.
            return Util.parseJsonWithAccessToken(mHttpClient.sendPostRequest(
                    GoogleOAuth2.URL_TOKEN, null, queryParams));
        } catch (JSONException e) {
            // Malformed JSON yields an empty map, which onPostExecute reports as an error with a
            // null value.
            return new HashMap<String, String>();
        }
    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        // The dialog is dismissed before the listener runs, whatever the outcome.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (mListenerGoogleOAuth2 != null) {
            // Success needs a non-empty map with no "error" key. The data is saved before
            // onFinished, so the listener can already read it through the GoogleOAuth2 getters.
            if (result.size() != 0 && !result.containsKey(GoogleOAuth2.ERROR)) {
                // expires_in is in seconds, and saveData turns it into an absolute time. A missing
                // refresh token leaves the one already stored in place.
                Util.saveData(mActivity, result.get(GoogleOAuth2.ACCESS_TOKEN),
                        result.get(GoogleOAuth2.ID_TOKEN), result.get(GoogleOAuth2.REFRESH_TOKEN), Long.parseLong(result.get(GoogleOAuth2.EXPIRES_IN)));
                mListenerGoogleOAuth2.onFinished(result);
            } else {
                mListenerGoogleOAuth2.onError(result.get(GoogleOAuth2.ERROR));
            }
        }
    }
}
