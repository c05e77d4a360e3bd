/*
 * Exchanges an authorization code for an access token off the UI thread. onPreExecute obtains a
 * progress dialog, doInBackground builds the token URL from four string arguments and posts it,
 * and onPostExecute closes the dialog, then either reports an error or saves the token and reports
 * success. Arguments must be passed to execute in the order code, API key, secret key, redirect
 * URI.
 */
package co.quadetor.app.utils.linkedin.oauth2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import co.quadetor.app.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import co.quadetor.app.utils.instagram.oauth2.HttpClient;

public class TaskGettingToken extends AsyncTask<String, Void, Map<String, String>> {

    //-------------------------------------------------------------------------------------
    // Fields of class
    //-------------------------------------------------------------------------------------
    private Activity mActivity;

    // Listener callback functions
    private LinkedinOAuth2.ListenerLinkedinOAuth2 mListenerLinkedinOAuth2;

    // Request Building
    private RequestBuilder mRequestBuilder;

    // Progress Dialog
    private ProgressDialog mProgressDialog;

    // Custom HttpClient
    private HttpClient mHttpClient;

    public TaskGettingToken(Activity activity,
                            RequestBuilder requestBuilder,
                            LinkedinOAuth2.ListenerLinkedinOAuth2 listenerLinkedinOAuth2) {
        mActivity = activity;
        mRequestBuilder = requestBuilder;
        mListenerLinkedinOAuth2 = listenerLinkedinOAuth2;
    }

    @Override
    protected void onPreExecute() {
        mProgressDialog = Tools.getIndeterminateProgressDialog(mActivity);
    }

    @Override
    protected Map<String, String> doInBackground(String... strings) {
        mHttpClient = HttpClient.getInstance();

        Map<String, String> accessMap;

        try {
            // At least four arguments are needed; the indexes map to the parameters of
            // getRequestForAccessToken in order.
            String url = mRequestBuilder.getRequestForAccessToken(strings[0],
                    strings[1], strings[2], strings[3]);

            String response = mHttpClient.sendPostRequest(url, null, null);

            // Only access_token and error are copied from the response JSON.
            accessMap = Util.parseJsonWithAccessToken(response);
        } catch (JSONException e) {
            // Response is not valid JSON
            accessMap = new HashMap<>();
        }
        return accessMap;
    }

    @Override
    protected void onPostExecute(Map<String, String> resultMap) {

        // The dialog is closed first so it goes away on both the error and the success path.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (mListenerLinkedinOAuth2 != null) {
            // An empty map means the JSON was invalid or held neither key; onError then receives
            // null.
            if (resultMap.size() == 0 || resultMap.containsKey(LinkedinOAuth2.ERROR)) {
                mListenerLinkedinOAuth2.onError(resultMap.get(LinkedinOAuth2.ERROR));
                return;
            }
            // The token is saved before onFinished, so the listener can read it at once through
            // getAccessToken; with no listener set, nothing is saved.
            Util.saveData(mActivity, resultMap.get(LinkedinOAuth2.ACCESS_TOKEN));
            mListenerLinkedinOAuth2.onFinished(resultMap);
        }
    }
}
