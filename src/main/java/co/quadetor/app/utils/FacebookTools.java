/*
 * Process-wide singleton around the Facebook SDK's Session and Request API. It computes the app's
 * signature key hash, builds profile picture URLs, sends asynchronous Graph "me", friends and FQL
 * friend-search requests, and starts login. authorize needs init (for the Activity) and
 * setCallbackFB first, and does nothing while the callback is null. Request methods skip all work
 * for a null session, and results reach only the caller's callbacks.
 */
package co.quadetor.app.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class FacebookTools {

	public static final List<String> LIST_READ_PERMISSIONS = Arrays.asList("email");
	private static FacebookTools instance;
	
	private Activity mActivity;
	private Session.StatusCallback mCallbackFB;

	public static FacebookTools getInstance() {
		if (instance == null) {
			instance = new FacebookTools();
		}

		return instance;
	}

	public void init(Activity activity) {
		mActivity = activity;
	}

	public void setCallbackFB(Session.StatusCallback callbackFB) {
		mCallbackFB = callbackFB;
	}

	private FacebookTools() {
	}

	/**
	 * Hashes each signing certificate with SHA and Base64-encodes it. With several signatures only
	 * the last hash is returned, and "" is returned if the package or algorithm is missing.
	 * Base64.DEFAULT also appends a line break to the result.
	 */
	public String getKeyHash(Activity activity) {
		String keyHash = "";
		PackageInfo packageInfo = null;
		try {
			// The package name is fixed here, not read from the activity, so it must match the
			// app's actual package.
			packageInfo = activity.getPackageManager().getPackageInfo(
					"co.quadetor.app", PackageManager.GET_SIGNATURES);
			for (Signature signature : packageInfo.signatures) {
				MessageDigest md;

				md = MessageDigest.getInstance("SHA");

				md.update(signature.toByteArray());
				keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return keyHash;
	}

	/**
	 * A null id gives null instead of a URL containing "null"; getSmallPhoto follows the same
	 * rule.
	 */
	public String getLargePhoto(String userId) {
		if (userId == null) {
			return null;
		}
		return "https://graph.facebook.com/" + userId
				+ "/picture?type=large";
	}

	public String getSmallPhoto(String userId) {
		if (userId == null) {
			return null;
		}
		return "https://graph.facebook.com/" + userId
				+ "/picture?type=small";
	}

	public void makeMeRequest(Session session, Request.GraphUserCallback callback) {
		if (session != null) {
			Request request = Request.newMeRequest(session, callback);
			request.executeAsync();
		}
	}

	public void newMyFriendsRequest(Session session,
			com.facebook.Request.GraphUserListCallback callback) {
		if (session != null) {
			Request request = Request.newMyFriendsRequest(session, callback);
			request.executeAsync();
		}
	}

	/**
	 * Finds the current user's friends whose lowercased name starts with namePrefix: strpos must
	 * return 0. For example, "Ann" becomes 'ann' and matches "Anna Lee" but not "Joanna".
	 * namePrefix must be non-null, because toLowerCase is called on it.
	 */
	public void newMyFriendsFqlRequest(Session session, String namePrefix,
			Request.Callback callback) {
		if (session != null) {
			final Bundle params = new Bundle();
			// quotes and backslashes are escaped so the name stays inside the FQL string literal
			params.putString(
					"q",
					"SELECT uid, name, pic_small FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) AND strpos(lower(name), '"
							+ namePrefix.toLowerCase().replace("\\", "\\\\").replace("'", "\\'") + "') == 0");

			Request request = new Request(session, "/fql", params,
					HttpMethod.GET, callback);
			// Sent as a batch of one request; callback runs when the response arrives.
			Request.executeBatchAsync(request);
		}
	}

	/**
	 * An active session that is neither opened nor closed, such as one created but not yet opened,
	 * is opened for read with the email permission. Otherwise a new active session is opened with
	 * the login UI allowed, using the same callback.
	 */
	public void authorize() {
		if (mCallbackFB != null) {
			Session session = Session.getActiveSession();
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(mActivity)
						.setPermissions(LIST_READ_PERMISSIONS).setCallback(
								mCallbackFB));
			} else {
				Session.openActiveSession(mActivity, true, mCallbackFB);
			}
		}
	}
}
