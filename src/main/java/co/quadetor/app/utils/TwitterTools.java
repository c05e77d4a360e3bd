/*
 * Runs the two-step OAuth 1.0a sign-in on background threads and reports to the listener on the
 * main thread. authorize gets a request token and shows TwitterDialog with its authorization URL.
 * mDialogListener then turns the returned verifier into an access token. The OAuthAuthorization
 * and the request token stay in fields between the two steps. The resulting token pair stays
 * afterwards for getAccessToken, getSecretToken and getMyInfo. All of this state lives in one
 * lazily created instance, so a second authorize replaces the first one's request token.
 */
package co.quadetor.app.utils;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import twitter4j.AccessToken;
import twitter4j.OAuthAuthorization;
import twitter4j.RequestToken;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.v1.User;

/**
 * Process-wide singleton for the Twitter sign-in (OAuth 1.0a through twitter4j). Call init,
 * setListenerTwitter and setParams before authorize. The access token and secret are kept in
 * memory for getAccessToken / getSecretToken and getMyInfo.
 */
public class TwitterTools {

    private static final String TAG = "TwitterTools";

    public static final String SCREEN_NAME = "screen_name";
    public static final String USER_ID = "user_id";

    private static TwitterTools instance;

    private Activity mActivity;
    private TwitterToolsListener mListenerTwitter;

    private String mConsumerKey;
    private String mConsumerSecret;
    private String mCallbackUrl;

    // Holds the request token between the two steps of authorize.
    private OAuthAuthorization mOAuthAuthorization;
    private RequestToken mRequestToken;

    /**
     * These are filled only by a successful access-token exchange and stay null until then.
     */
    private String mAccessToken;
    private String mSecretToken;

    /**
     * Creates the single instance lazily. State set by init, by setParams and by the sign-in is
     * kept between screens for as long as the process lives.
     */
    public static TwitterTools getInstance() {
        if (instance == null) {
            instance = new TwitterTools();
        }
        return instance;
    }

    private TwitterTools() {
    }

    /**
     * The activity hosts the authorization dialog; each LoginActivity replaces the previous one.
     */
    public void init(Activity activity) {
        mActivity = activity;
    }

    public void setListenerTwitter(TwitterToolsListener listenerTwitter) {
        mListenerTwitter = listenerTwitter;
    }

    public void setParams(String consumerKey, String consumerSecret, String callbackUrl) {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
        mCallbackUrl = callbackUrl;
    }

    /**
     * Null check only, like the OAuth2 providers.
     */
    public boolean isValidAuthorizationInfo() {
        return (mConsumerKey != null && mConsumerSecret != null && mCallbackUrl != null);
    }

    /**
     * Gets a request token for the callback URL, shows the authorization page, and on the
     * callback trades the verifier for the access token. The listener of setListenerTwitter gets
     * onFinished with screen_name and user_id, or onError.
     */
    public void authorize() {
        // A new object is built on every call from the consumer key and secret given to setParams.
        // The access-token step later uses this same object.
        mOAuthAuthorization = OAuthAuthorization.newBuilder()
                .oAuthConsumer(mConsumerKey, mConsumerSecret).build();

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // This is a network call, so it runs off the main thread. The callback URL is
                    // sent with the request, which is where the authorization page later
                    // redirects.
                    mRequestToken = mOAuthAuthorization.getOAuthRequestToken(mCallbackUrl);
                    return null;
                } catch (TwitterException e) {
                    // The exception message becomes the result, and null means success, so
                    // onPostExecute can tell the two apart.
                    return e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String error) {
                if (error != null) {
                    onAuthorizeError(error);
                    return;
                }
                // This runs on the main thread, where the dialog can be built. The dialog is
                // attached to the activity last given to init.
                new TwitterDialog(mActivity, mRequestToken.getAuthorizationURL(), mCallbackUrl,
                        mDialogListener).show();
            }
        }.execute();
    }

    /**
     * Feeds the dialog's outcome back into the flow: a verifier starts the access-token step, and
     * any dialog error is reported like a request-token failure.
     */
    private TwitterDialog.DialogListener mDialogListener = new TwitterDialog.DialogListener() {

        @Override
        public void onFinished(String oauthVerifier) {
            getAccessTokenInBackground(oauthVerifier);
        }

        @Override
        public void onError(String error) {
            onAuthorizeError(error);
        }
    };

    private void getAccessTokenInBackground(String oauthVerifier) {
        new AsyncTask<String, Void, Map<String, String>>() {

            // Set in doInBackground and read in onPostExecute; AsyncTask makes the writes of the
            // first visible to the second.
            private String mError;

            @Override
            protected Map<String, String> doInBackground(String... params) {
                try {
                    // Trades the request token and the verifier in params[0] for the access token.
                    // The token pair is stored before the map is built, so getAccessToken already
                    // works when onFinished arrives.
                    AccessToken accessToken = mOAuthAuthorization.getOAuthAccessToken(
                            mRequestToken, params[0]);
                    mAccessToken = accessToken.getToken();
                    mSecretToken = accessToken.getTokenSecret();

                    Map<String, String> result = new HashMap<String, String>();
                    result.put(SCREEN_NAME, accessToken.getScreenName());
                    // The numeric id is turned into text so it fits the Map<String, String>; for
                    // example, id 12345 becomes the entry "12345".
                    result.put(USER_ID, String.valueOf(accessToken.getUserId()));
                    return result;
                } catch (TwitterException e) {
                    mError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                // A null map comes only from the catch branch, which also sets mError. When there
                // is a map but no listener, the result is dropped, although the tokens stay
                // stored.
                if (result == null) {
                    onAuthorizeError(mError);
                } else if (mListenerTwitter != null) {
                    mListenerTwitter.onFinished(result);
                }
            }
        }.execute(oauthVerifier);
    }

    /**
     * This is the shared failure path of both steps and of the dialog: it logs the reason, then
     * tells the listener if one is set.
     */
    private void onAuthorizeError(String error) {
        Tools.logD(TAG, error);
        if (mListenerTwitter != null) {
            mListenerTwitter.onError(error);
        }
    }

    /**
     * Verifies the kept access token and calls back with the user's screen_name and user_id.
     */
    public void getMyInfo(final TwitterToolsListener listener) {
        new AsyncTask<Void, Void, Map<String, String>>() {

            private String mError;

            @Override
            protected Map<String, String> doInBackground(Void... params) {
                // Uses the consumer pair from setParams and the access pair stored by the sign-in,
                // so a finished authorize must come first. A refused call reaches the listener as
                // onError with the exception message.
                Twitter twitter = Twitter.newBuilder()
                        .oAuthConsumer(mConsumerKey, mConsumerSecret)
                        .oAuthAccessToken(mAccessToken, mSecretToken).build();
                try {
                    User user = twitter.v1().users().verifyCredentials();
                    Map<String, String> result = new HashMap<String, String>();
                    result.put(SCREEN_NAME, user.getScreenName());
                    result.put(USER_ID, String.valueOf(user.getId()));
                    return result;
                } catch (TwitterException e) {
                    mError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                // With a null listener the request still runs, but no one is told the result.
                if (listener == null) {
                    return;
                }
                if (result == null) {
                    listener.onError(mError);
                } else {
                    listener.onFinished(result);
                }
            }
        }.execute();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getSecretToken() {
        return mSecretToken;
    }

    /**
     * The result map holds the SCREEN_NAME and USER_ID keys for both authorize and getMyInfo.
     */
    public interface TwitterToolsListener {
        void onFinished(Map<String, String> result);

        void onError(String error);
    }
}
