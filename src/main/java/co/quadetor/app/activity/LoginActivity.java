/*
 * Signs a user in through Facebook, Twitter, Google, Instagram, LinkedIn or a bare email address,
 * turning each provider's profile data into one PackApi.getAuthInfo call tagged with TAG. onCreate
 * wires each provider helper's listener to this activity and, in tenant builds, configures
 * provider keys either from saved tenant settings or by asking the server for them. Provider
 * callbacks chain in the same order: authorize, then a user-info request, then getAuthInfo. The
 * shared mProgressDialog is created lazily and set to null whenever dismissed, so any step can
 * test it. mListenerApi handles only responses tagged TAG: it stores the token and opens the main
 * screen, sends the user to registration on field errors, or asks for a verification code when no
 * token comes back.
 */
package co.quadetor.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import co.quadetor.app.R;
import co.quadetor.app.SinglePaneActivity;
import co.quadetor.app.api.PackApi;
import co.quadetor.app.api.wrappers.AuthResponseWrapper;
import co.quadetor.app.api.wrappers.BaseResponseWrapper;
import co.quadetor.app.api.wrappers.TenantResponseWrapper;
import co.quadetor.app.constants.App;
import co.quadetor.app.dialogs.DialogInputCodeFragment;
import co.quadetor.app.BuildConfig;
import co.quadetor.app.fragments.LoginFragment;
import co.quadetor.app.fragments.ModernLoginFragment;
import co.quadetor.app.structs.AuthorizationStruct;
import co.quadetor.app.structs.TenantStruct;
import co.quadetor.app.structs.UserStruct;
import co.quadetor.app.utils.FacebookTools;
import co.quadetor.app.utils.GCMUtils;
import co.quadetor.app.utils.GoogleTools;
import co.quadetor.app.utils.LocationNotifierWakefulReceiver;
import co.quadetor.app.utils.Tools;
import co.quadetor.app.utils.TwitterTools;
import co.quadetor.app.utils.google.oauth2.GoogleApiRequest;
import co.quadetor.app.utils.google.oauth2.GoogleOAuth2;
import co.quadetor.app.utils.instagram.oauth2.InstagramApiRequest;
import co.quadetor.app.utils.instagram.oauth2.InstagramOAuth2;
import co.quadetor.app.utils.linkedin.oauth2.LinkedinApiRequest;
import co.quadetor.app.utils.linkedin.oauth2.LinkedinOAuth2;

import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Map;
import java.util.TimeZone;

/**
 * The pane fragment chosen in onCreatePane must implement LoginActivityCallbacks, and its login
 * buttons call the public xxxLogin and authorization methods below.
 */
public class LoginActivity extends SinglePaneActivity {
	public static final String TAG = "LoginActivity";
	private UiLifecycleHelper mUiHelper;
	private PackApi mPackApi;

	private FacebookTools mFbTools;
	private TwitterTools  mTwitterTools;

	private GoogleOAuth2 mGoogleOAuth2;
	private InstagramOAuth2 mInstagramOAuth2;
	private LinkedinOAuth2 mLinkedinOAuth2;

	private GCMUtils mGCMUtils;

	private Context mContext;
	private ProgressDialog mProgressDialog;
	/**
	 * Set by facebookLogin and cleared when the Graph user request completes; mCallbackFB does
	 * nothing while it is false, so session changes reported without a button press never start a
	 * profile request.
	 */
	private boolean isClickedOnButton;

	/**
	 * Authorization id from the last status-200 auth response without field errors; the code
	 * dialog listener sends it back with the typed code, and it stays unchanged across retries of
	 * the same verification.
	 */
	private int mAuthId;
	
	/**
	 * Set in onCreatePane from the pane fragment; initSocialNetworks checks it for null, so
	 * provider visibility is only pushed once a pane exists.
	 */
	private LoginActivityCallbacks mLoginActivityCallbacks;
            
    /**
     * Receives the code typed in DialogInputCodeFragment and submits it with mAuthId; the reply
     * arrives in mListenerApi's verification case, which reopens the dialog while the server still
     * reports errors.
     */
    private DialogInputCodeFragment.OnDialogInputCodeListener mDialogInputCodeListener = new DialogInputCodeFragment.OnDialogInputCodeListener() {

		@Override
		public void enterCode(String code) {
			mPackApi.verify(mAuthId, code, TAG);
		}
	};
    
    /**
     * True only between onStart and onStop; showDialogInputCode checks it, so a code dialog
     * requested by an API response that arrives while the activity is stopped is skipped rather
     * than shown.
     */
    private boolean isActive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started first so that crash reporting covers everything that follows in onCreate.
		Crashlytics.start(this);

		// A stored authentication sends the user straight to the main screen; onCreate still runs
		// to the end afterwards, so helpers, listeners, push registration and alarms are set up
		// either way.
		if (Tools.isAuthenticated(LoginActivity.this)) {
			Tools.navigateUpTo(LoginActivity.this, new Intent(LoginActivity.this,
					MainScreenActivity.class));
		}

		getSupportActionBar().hide();

		// The application context is what the singleton helpers below receive, so they are not
		// handed this activity.
		mContext = getApplicationContext();

		// facebook
		mUiHelper = new UiLifecycleHelper(this, mCallbackFB);
		// UiLifecycleHelper needs every lifecycle call for the Facebook session to be restored and
		// to report its result; onResume, onPause, onActivityResult, onSaveInstanceState and
		// onDestroy below forward the matching call.
		mUiHelper.onCreate(savedInstanceState);

		mFbTools = FacebookTools.getInstance();
		mFbTools.init(this);
		// The same mCallbackFB goes to both UiLifecycleHelper and FacebookTools, so session
		// changes from either path reach one handler.
		mFbTools.setCallbackFB(mCallbackFB);

		// twitter
		mTwitterTools = TwitterTools.getInstance();
		mTwitterTools.init(this);
		// Authorization results arrive in twitterToolsListener, which then requests the profile
		// with the separate mTwitterToolsInfoListener.
		mTwitterTools.setListenerTwitter(twitterToolsListener);

		// google+
		mGoogleOAuth2 = GoogleOAuth2.getInstance(mContext);
		// These helpers are singletons, so each new LoginActivity replaces the listener the
		// previous one set.
		mGoogleOAuth2.setListenerGoogleOAuth2(mListenerGoogleOAuth2);

		// instagram
		mInstagramOAuth2 = InstagramOAuth2.getInstance(mContext);
		mInstagramOAuth2.setListenerInstagramOAuth2(mListenerInstagramOAuth2);

		// linkedin
		mLinkedinOAuth2 = LinkedinOAuth2.getInstance(mContext);
		mLinkedinOAuth2.setListenerLinkedinOAuth2(mListenerLinkedinOAuth2);

		mPackApi = new PackApi(getApplicationContext());
		// onCreate here pairs with mPackApi.onDestroy in this activity's onDestroy; every request
		// below passes TAG, which mListenerApi uses to filter responses.
		mPackApi.onCreate();
		mPackApi.addListener(mListenerApi);

		mGCMUtils = GCMUtils.getInstance(mContext);

		// Saved tenant settings are applied at once; without them getTenantInfo is sent, and its
		// reply (case 4 in mListenerApi) saves the tenant and calls initSocialNetworks, so the
		// next launch takes the saved path. Non-tenant builds skip this and keep whatever keys the
		// helpers already hold.
		if (App.isTenantApp()) {
			if (Tools.hasTenantSettings(LoginActivity.this)) {
				TenantStruct tenant = Tools.getTenant(LoginActivity.this);
				initSocialNetworks(tenant.getGoogleOauth2AppId(),
						tenant.getGoogleOauth2CallbackUrl(),
						tenant.getGoogleOauth2AppSecret(),
						tenant.getInstagramAppId(),
						tenant.getInstagramCallbackUrl(),
						tenant.getInstagramAppSecret(),
						tenant.getLinkedinAppId(),
						tenant.getLinkedinCallbackUrl(),
						tenant.getLinkedinAppSecret(),
						tenant.getTwitterAppId(),
						tenant.getTwitterCallbackUrl(),
						tenant.getTwitterAppSecret());
			} else {
				mPackApi.getTenantInfo(TAG);
			}
		}

		// Push registration runs at startup and again after each successful login or code
		// verification.
		registrationPushNotifications();

		Tools.setLastOpenedScreen(LoginActivity.this, "Login");

		// Marks the app as open; onBackPressed sets this back to false before the activity closes.
		Tools.setOpenApp(LoginActivity.this, true);

		LocationNotifierWakefulReceiver.scheduleAlarms(getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		mUiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mUiHelper.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result to UiLifecycleHelper is what lets the Facebook login flow finish
		// and call mCallbackFB.
		mUiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// isActive is read by showDialogInputCode; it is cleared again in onStop.
		isActive = true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		isActive = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUiHelper.onDestroy();
		mPackApi.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mUiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		Tools.setOpenApp(LoginActivity.this, false);
		super.onBackPressed();
	}

	@Override
	protected Fragment onCreatePane() {
        // Both fragment types must implement LoginActivityCallbacks, otherwise the cast below
        // throws ClassCastException.
        Fragment fragment = BuildConfig.isModernStyle ? ModernLoginFragment.newInstance()
                : LoginFragment.newInstance();
		mLoginActivityCallbacks = (LoginActivityCallbacks)fragment;
		return fragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	// FACEBOOK
	public void facebookLogin() {
		// The flag is set before authorize so the session callback that follows is acted on.
		isClickedOnButton = true;
		mFbTools.authorize();
	}

	private Session.StatusCallback mCallbackFB = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if(isClickedOnButton) {
				// The session callback can fire several times while the session moves, for example
				// OPENING then OPENED; the spinner made on the first call is reused by later ones.
				if (mProgressDialog == null) mProgressDialog = Tools.getIndeterminateProgressDialog(LoginActivity.this);

				// Only an opened session leads to the profile request; any other state hides the
				// spinner and waits for the next callback.
				if (session.isOpened()) {
					mFbTools.makeMeRequest(session, mGraphUserCallback);
				} else {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss(); mProgressDialog = null;
					}
				}
			}
		}
		
	};
	
	private Request.GraphUserCallback mGraphUserCallback = new Request.GraphUserCallback() {

		@Override
		public void onCompleted(GraphUser user, Response response) {
			// Cleared first, so later session changes cannot issue a second profile request.
			isClickedOnButton = false;
			if (user != null) {
				Map<String, Object> mapUser = user.asMap();

				String fbToken = Session.getActiveSession().getAccessToken();

				String providerId = null;
				// Each field is read only when its key is present, otherwise it stays null and is
				// sent as null.
				if (mapUser.containsKey("id")) { providerId = mapUser.get("id").toString(); }

				String urlPhoto = mFbTools.getSmallPhoto(providerId);

				// The device's time zone id, such as "America/New_York", goes to the server with
				// every login.
				String timeZone = TimeZone.getDefault().getID();

				String name = null;
				if (mapUser.containsKey("name")) { name = mapUser.get("name").toString(); }

				String email = null;
				if (mapUser.containsKey("email")) { email = mapUser.get("email").toString(); }

				String provider = "facebook";
                String deviceId = Tools.getDeviceID(LoginActivity.this);

				// Only whether a token exists is logged, not the token itself.
				Tools.logD(TAG, "Facebook data(fb token present: "
                        + (fbToken != null) + "\n"
                        + "url photo: "
						+ urlPhoto + "\n"
                        + "time zone: "
						+ timeZone + "\n"
                        + "id: "
						+ providerId + "\n"
                        + "name: "
						+ name + "\n"
                        + "email: "
						+ email + ")");

                // Facebook gives no token secret, so the fifth argument is null; the argument
                // order is provider, provider id, name, token, secret, device id, email, photo
                // URL, time zone, tag.
                mPackApi.getAuthInfo(provider, providerId, name, fbToken, null,
                        deviceId, email, urlPhoto, timeZone, TAG);

			}

			// The spinner is dismissed whether or not a user came back.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// The toast depends only on the response error; a null user without an error shows
			// nothing.
			if (response.getError() != null) {
				Tools.showToast(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT);
			}
		}
	};

	// TWITTER
	private TwitterTools.TwitterToolsListener twitterToolsListener = new TwitterTools.TwitterToolsListener() {
		
		@Override
		public void onFinished(Map<String, String> result) {
			// After Twitter authorization completes, a spinner covers the profile request that
			// follows.
			if (mProgressDialog == null) {
				mProgressDialog = Tools.getIndeterminateProgressDialog(LoginActivity.this);
			}
			mTwitterTools.getMyInfo(mTwitterToolsInfoListener);
		}
		
		@Override
		public void onError(String error) {
		}
		
	};
	
	public void twitterLogin() {
		// Authorization starts only when the helper reports valid authorization info; otherwise
		// the tap does nothing.
		if (mTwitterTools.isValidAuthorizationInfo()) {
			mTwitterTools.authorize();
		}
	}

	private TwitterTools.TwitterToolsListener mTwitterToolsInfoListener = new TwitterTools.TwitterToolsListener() {
		
		@Override
		public void onFinished(Map<String, String> result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			// Keys missing from the result map give null values, which are passed on unchanged.
			String userName = result.get("screen_name");
			String providerId = result.get("user_id");

			Tools.logD(TAG, "Twitter data(user name: " + userName + "\n"
                    + "user id: " + providerId + ")");

			String provider = "twitter";
			String timeZone = TimeZone.getDefault().getID();
			String accessToken = mTwitterTools.getAccessToken();
			// Twitter sign-in yields a token pair, so this is the only provider call that fills
			// the secret argument; email and photo are sent as null.
			String secretToken = mTwitterTools.getSecretToken();
            String deviceId = Tools.getDeviceID(LoginActivity.this);

            mPackApi.getAuthInfo(provider, providerId, userName, accessToken,
                    secretToken, deviceId, null, null, timeZone, TAG);

		}
		
		@Override
		public void onError(String error) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
		
	};

    // GOOGLE+
	public void googlePlusLogin() {
		// Same guard as twitterLogin: without valid client settings the tap does nothing.
		if (mGoogleOAuth2.isValidAuthorizationInfo()) {
			mGoogleOAuth2.authorize(this);
		}
	}

	private GoogleOAuth2.ListenerGoogleOAuth2 mListenerGoogleOAuth2 = new GoogleOAuth2.ListenerGoogleOAuth2() {
		@Override
		public void onFinished(Map<String, String> params) {
			Tools.logD(TAG, params.toString());
			if (mProgressDialog == null) {
				mProgressDialog = Tools.getIndeterminateProgressDialog(LoginActivity.this);
			}
			// Profile data arrives in mGoogleUserInfoCallback, which closes this spinner.
			mGoogleOAuth2.getUser(mGoogleUserInfoCallback);
		}

		@Override
		public void onError(String errorDescription) {
			Tools.logD(TAG, errorDescription);
		}
	};

	private GoogleApiRequest.UserInfoCallback mGoogleUserInfoCallback = new GoogleApiRequest.UserInfoCallback() {
		@Override
		public void onFinished(Map<String, String> userInfo) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// The access token is only checked for presence in the log below; the id token from
			// getIdToken is the value sent to the server as the token.
			String accessToken = mGoogleOAuth2.getAccessToken();

			String providerId = userInfo.get("user_id");
			String email = userInfo.get("user_email");
			String name = userInfo.get("user_name");
			String oauthToken = mGoogleOAuth2.getIdToken();

			Tools.logD(TAG, "Google data(access token present: " + (accessToken != null) + "\n"
                    + "id: " + providerId + "\n"
                    + "email: " + email + "\n"
                    + "name: " + name + "\n"
                    + "id token present: " + (oauthToken != null));

			String provider = "google_oauth2";
			String timeZone = TimeZone.getDefault().getID();
			// The photo URL is built from the provider id alone, so a null id is passed straight
			// to GoogleTools.
			String photo = GoogleTools.getUserPhotoUrl(providerId);

            String deviceId = Tools.getDeviceID(LoginActivity.this);

			mPackApi.getAuthInfo(provider, providerId, name, oauthToken, null,
                    deviceId, email, photo, timeZone, TAG);

		}

		@Override
		public void onError(String textError) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			Tools.logD(TAG, textError);
		}
	};

	// INSTAGRAM
	public void instagramLogin() {
		if (mInstagramOAuth2.isValidAuthorizationInfo()) {
			mInstagramOAuth2.authorize(this);
		}
	}

	private InstagramOAuth2.ListenerInstagramOAuth2 mListenerInstagramOAuth2 = new InstagramOAuth2.ListenerInstagramOAuth2() {
		@Override
		public void onFinished(Map<String, String> params) {
			// Unlike the other providers, no spinner is opened here, and
			// mInstagramUserInfoCallback dismisses none.
			mInstagramOAuth2.getUser(mInstagramUserInfoCallback);
		}

		@Override
		public void onError(String errorDescription) {
			Tools.logD(TAG, errorDescription);
		}
	};

	private InstagramApiRequest.UserInfoCallback mInstagramUserInfoCallback = new InstagramApiRequest.UserInfoCallback() {
		@Override
		public void onFinished(Map<String, String> userInfo) {

			String accessToken = mInstagramOAuth2.getAccessToken();

			String providerId = userInfo.get("user_id");
			String fullName = userInfo.get("user_name");

			Tools.logD(TAG, "Instagram (access token present: " + (accessToken != null) + ")");
			Tools.logD(TAG, providerId + " " + fullName);

			String provider = "instagram";
			String timeZone = TimeZone.getDefault().getID();
            String deviceId = Tools.getDeviceID(LoginActivity.this);
			// Instagram supplies no email or photo here, so both go as null.
			mPackApi.getAuthInfo(provider, providerId, fullName, accessToken, null,
                    deviceId, null, null, timeZone, TAG);
		}

		@Override
		public void onError(String textError) {
			Tools.logD(TAG, textError);
		}
	};

	// LINKEDIN
	public void linkedinLogin() {
		if (mLinkedinOAuth2.isValidAuthorizationInfo()) {
			mLinkedinOAuth2.authorize(this);
		}
	}

	private LinkedinOAuth2.ListenerLinkedinOAuth2 mListenerLinkedinOAuth2 = new LinkedinOAuth2.ListenerLinkedinOAuth2() {
		@Override
		public void onFinished(Map<String, String> params) {
			Tools.logD(TAG, params.toString());
			// Same pattern as Google: spinner, then a profile request answered by
			// mLinkedinUserInfoCallback.
			if (mProgressDialog == null) {
				mProgressDialog = Tools.getIndeterminateProgressDialog(LoginActivity.this);
			}
			mLinkedinOAuth2.getUser(mLinkedinUserInfoCallback);
		}

		@Override
		public void onError(String errorDescription) {
			Tools.logD(TAG, errorDescription);
		}
	};

	private LinkedinApiRequest.UserInfoCallback mLinkedinUserInfoCallback = new LinkedinApiRequest.UserInfoCallback() {
		@Override
		public void onFinished(Map<String, String> userInfo) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			String accessToken = mLinkedinOAuth2.getAccessToken();

			String providerId = userInfo.get("user_id");
			// LinkedIn's profile map uses the key "name", whereas the Google and Instagram maps
			// use "user_name".
			String name = userInfo.get("name");

			Tools.logD(TAG,
                    "Linked data(id: " + providerId + "\n"
                            + "name: " + name + "\n");

			String provider = "linkedin";
			String timeZone = TimeZone.getDefault().getID();

            String deviceId = Tools.getDeviceID(LoginActivity.this);
            mPackApi.getAuthInfo(provider, providerId, name, accessToken, null,
                    deviceId, null, null, timeZone, TAG);
		}

		@Override
		public void onError(String textError) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss(); mProgressDialog = null;
			}
			Tools.logD(TAG, textError);
		}
	};
	
	/**
	 * Email-only login: every provider field is null and the address is checked first; an invalid
	 * address shows a toast and sends no request. The reply is handled by the same auth case as
	 * provider logins.
	 */
	public void authorization(String email) {
        if (Tools.isValidEmail(email)) {
    		mPackApi.getAuthInfo(null, null, null, null, null,
                    Tools.getDeviceID(LoginActivity.this),
                    email, null, TimeZone.getDefault().getID(), TAG);
        } else {
            Tools.showToast(LoginActivity.this, getString(R.string.error_invalid_email), Toast.LENGTH_SHORT);
        }
	}
	
	/**
	 * A null argument leaves the helper's current value in place, and each provider's button
	 * visibility comes from the helper's combined state after the update, so a key set earlier
	 * still counts. Twitter differs: its three values are applied only together. For example, a
	 * tenant with a Twitter id and secret but no callback URL hides the Twitter button and leaves
	 * TwitterTools' previous parameters untouched.
	 */
	private void initSocialNetworks(String googleAppId, String googleCallbackUrl, String googleAppSecret,
            String instagramAppId, String instagramCallbackUrl, String instagramAppSecret,
            String linkedinAppId, String linkedinCallbackUrl, String linkedinAppSecret,
            String twitterAppId, String twitterCallbackUrl, String twitterAppSecret) {
        GoogleOAuth2 googleOAuth2 = GoogleOAuth2.getInstance(mContext);
        if (googleAppId != null) {
            googleOAuth2.setClientId(googleAppId);
        }
        if (googleCallbackUrl != null) {
            googleOAuth2.setRedirectUri(googleCallbackUrl);
        }
        if (googleAppSecret != null) {
            googleOAuth2.setClientSecret(googleAppSecret);
        }
        if (mLoginActivityCallbacks != null) {
            mLoginActivityCallbacks.setVisibleGooglePlus(googleOAuth2.isValidAuthorizationInfo());
        }

        InstagramOAuth2 instagramOAuth2 = InstagramOAuth2.getInstance(mContext);
        if (instagramAppId != null) {
            instagramOAuth2.setClientId(instagramAppId);
        }
        if (instagramCallbackUrl != null) {
            instagramOAuth2.setRedirectUri(instagramCallbackUrl);
        }
        if (instagramAppSecret != null) {
            instagramOAuth2.setClientSecret(instagramAppSecret);
        }
        if (mLoginActivityCallbacks != null) {
            mLoginActivityCallbacks.setVisibleInstagram(instagramOAuth2.isValidAuthorizationInfo());
        }

        LinkedinOAuth2 linkedinOAuth2 = LinkedinOAuth2.getInstance(mContext);
        if (linkedinAppId != null) {
            // LinkedIn's helper takes the app id as its API key and the app secret as its secret
            // key.
            linkedinOAuth2.setApiKey(linkedinAppId);
        }
        if (linkedinCallbackUrl != null) {
            linkedinOAuth2.setRedirectUri(linkedinCallbackUrl);
        }
        if (linkedinAppSecret != null) {
            linkedinOAuth2.setSecretKey(linkedinAppSecret);
        }
        if (mLoginActivityCallbacks != null) {
            mLoginActivityCallbacks.setVisibleLinkedin(linkedinOAuth2.isValidAuthorizationInfo());
        }

        if (twitterAppId != null && twitterAppSecret != null && twitterCallbackUrl != null) {
            mTwitterTools.setParams(twitterAppId, twitterAppSecret, twitterCallbackUrl);
            if (mLoginActivityCallbacks != null) {
                mLoginActivityCallbacks.setVisibleTwitter(true);
            }
        } else {
            if (mLoginActivityCallbacks != null) {
                mLoginActivityCallbacks.setVisibleTwitter(false);
            }
        }
    }

    /**
     * Implemented by the pane fragment; initSocialNetworks passes true to a method when that
     * provider has enough configuration to authorize.
     */
    public interface LoginActivityCallbacks {
        public void setVisibleGooglePlus(boolean flag);
        public void setVisibleInstagram(boolean flag);
        public void setVisibleLinkedin(boolean flag);
        public void setVisibleTwitter(boolean flag);
    }
    
    /**
     * Every callback first compares the tag with TAG, so responses to requests not issued by this
     * activity are ignored.
     */
    private PackApi.ApiEvent mListenerApi = new PackApi.ApiEvent() {

        @Override
        public void onStart(int idMessage, String tag) {
        	if (tag.equals(TAG)) {
	            // A spinner is opened for ids 1, 4 and 19 only and is reused if one already
	            // exists; no spinner is opened here for id 16.
	            switch (idMessage) {
	                case 1:
	                case 4:
	                case 19:
	                    if (mProgressDialog == null) {
	                        mProgressDialog = Tools.getIndeterminateProgressDialog(LoginActivity.this);
	                    }
	                    break;
	
	                default:
	                    break;
	            }
        	}
        }

        @Override
        public void onFinish(int idMessage, BaseResponseWrapper response, String tag) {
        	if (tag.equals(TAG)) {
	            // Each case casts the response to the wrapper type matching its id, so a
	            // mismatched response type throws ClassCastException.
	            AuthResponseWrapper authResponse = null;
	            TenantResponseWrapper tenantResponseWrapper = null;
	            switch (idMessage) {
	                // auth info
	                case 1:
	                	if (mProgressDialog != null) {
		                    mProgressDialog.dismiss(); mProgressDialog = null;
		                }
	                	authResponse = (AuthResponseWrapper)response;
	                    // On status 200, a non-empty error bundle sends the user to registration
	                    // with the server's user and errors. Without errors, a null token means
	                    // the account needs a code, so the dialog opens; otherwise token, id, name
	                    // and email are stored, push registration is renewed and the main screen
	                    // opens.
	                    if (authResponse.getStatus() == 200) {
	                        Bundle errors = authResponse.getErrors();
	                        if (isErrors(errors)) {
	                            openActivityRegistration(authResponse.getAuthorization(), authResponse.getUser(),
	                                    authResponse.getErrors());
	                        } else {
	                            // Saved before the token check so a later code submission can
	                            // refer to this authorization.
	                            mAuthId = authResponse.getAuthorization().getId();
	                            String accessToken = authResponse.getToken();
	                            if (accessToken == null) {
	                                showDialogInputCode(mDialogInputCodeListener);
	                            } else {
	                                Tools.saveAccessToken(LoginActivity.this, accessToken);
	                                Tools.saveUserId(LoginActivity.this, authResponse.getUser().getId());
	                                Tools.saveUserName(LoginActivity.this, authResponse.getUser().getName());
	                                Tools.saveUserEmail(LoginActivity.this, authResponse.getUser().getEmail());
	                                registrationPushNotifications();
	                                Tools.navigateUpTo(LoginActivity.this, new Intent(LoginActivity.this, MainScreenActivity.class));
	                            }
	                        }
	                    } else {
	                        Tools.showToast(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT);
	                        break;
	                    }
	                    break;
	                // code verification
	                case 16:
	                    if (mProgressDialog != null) {
		                    mProgressDialog.dismiss(); mProgressDialog = null;
		                }
	                    authResponse = (AuthResponseWrapper)response;
	                    if (authResponse.getStatus() == 200) {
	                        Bundle errors = authResponse.getErrors();
	                        // Field errors on verification reopen the code dialog so the user can
	                        // retry against the same mAuthId.
	                        if (isErrors(errors)) {
	                            showDialogInputCode(mDialogInputCodeListener);
	                        } else {
	                            Tools.saveAccessToken(LoginActivity.this, authResponse.getToken());
	                            Tools.saveUserId(LoginActivity.this, authResponse.getUser().getId());
	                            Tools.saveUserName(LoginActivity.this, authResponse.getUser().getName());
	                            Tools.saveUserEmail(LoginActivity.this, authResponse.getUser().getEmail());
	                            registrationPushNotifications();

	                            Tools.navigateUpTo(LoginActivity.this, new Intent(LoginActivity.this, MainScreenActivity.class));
	                        }
	                    } else {
	                        Tools.showToast(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT);
	                        break;
	                    }
	                    break;
	                // tenant info
	                case 4:
	                    if (mProgressDialog != null) {
		                    mProgressDialog.dismiss(); mProgressDialog = null;
		                }

	                    tenantResponseWrapper = (TenantResponseWrapper) response;
	                    if (tenantResponseWrapper.getStatus() == 200) {
	                        // Saving the tenant makes the next onCreate take the saved-settings
	                        // path instead of requesting it again.
	                        Tools.saveTenant(LoginActivity.this, tenantResponseWrapper.getTenant());
	                        initSocialNetworks(tenantResponseWrapper.getTenant().getGoogleOauth2AppId(),
	                                tenantResponseWrapper.getTenant().getGoogleOauth2CallbackUrl(),
	                                tenantResponseWrapper.getTenant().getGoogleOauth2AppSecret(),
	                                tenantResponseWrapper.getTenant().getInstagramAppId(),
	                                tenantResponseWrapper.getTenant().getInstagramCallbackUrl(),
	                                tenantResponseWrapper.getTenant().getInstagramAppSecret(),
	                                tenantResponseWrapper.getTenant().getLinkedinAppId(),
	                                tenantResponseWrapper.getTenant().getLinkedinCallbackUrl(),
	                                tenantResponseWrapper.getTenant().getLinkedinAppSecret(),
	                                tenantResponseWrapper.getTenant().getTwitterAppId(),
	                                tenantResponseWrapper.getTenant().getTwitterCallbackUrl(),
	                                tenantResponseWrapper.getTenant().getTwitterAppSecret());
	                    } else {
	                    	// When the tenant request fails, initSocialNetworks is not called, so
	                    	// provider buttons keep whatever visibility the pane already had.
	                    	Tools.showOkDialog(LoginActivity.this, getString(R.string.title_error_dialog),
	                    			getString(R.string.error_getting_keys_social_networks), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
	                    }
	                    break;
	                default:
	                    break;
	            }
        	}
        }
    };
    
    /**
     * The receiving activity must read the three extras under the keys "auth_info", "user_info"
     * and "errors".
     */
    private void openActivityRegistration(AuthorizationStruct authorizationInfo, UserStruct user, Bundle errors) {
        Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
        intent.putExtra("auth_info", authorizationInfo);
        intent.putExtra("user_info", user);
        intent.putExtra("errors", errors);
        Tools.navigateUpTo(LoginActivity.this, intent);
    }

    /**
     * True when the bundle has at least one key; the bundle must not be null, since keySet is
     * called on it directly.
     */
    private boolean isErrors(Bundle errors) {
        return errors.keySet().size() > 0;
    }

    public void showDialogInputCode(DialogInputCodeFragment.OnDialogInputCodeListener dialogInputCodeFragmentListener) {
    	// When the activity is stopped the request is dropped and not queued.
    	if (isActive) {    		
	        DialogInputCodeFragment dialog = DialogInputCodeFragment.newInstance();
	        dialog.setListener(dialogInputCodeFragmentListener);
	        // The fragment is added under the tag "DialogInputCodeFragment" in the support
	        // fragment manager.
	        dialog.show(getSupportFragmentManager(), "DialogInputCodeFragment");
    	}
    }
    
    private boolean checkPlayServices() {
        // Any result other than SUCCESS returns false; only results that are not user-recoverable
        // are logged.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            } else {
                Tools.logD(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    private void registrationPushNotifications() {
        // GCM registration is tried only when Google Play services is available; otherwise it is
        // just logged and skipped.
        if (checkPlayServices()) {
            mGCMUtils.registerApp();
        } else {
            Tools.logD(TAG, "No valid Google Play Services APK found.");
        }
    }
}
