/*
 * Stand-in for the Facebook SDK 3.x (not served by any registry): a sign-in service. A session
 * opens only for the account that a test or the start has set through setAccount; with none set,
 * opening ends in CLOSED_LOGIN_FAILED with an exception, as a cancelled or refused login would.
 * The outcome reaches the status callbacks later on the main thread, as the SDK's would.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

    private static Session sActiveSession;

    // The account the login "dialog" would sign in with; null means the login fails.
    private static String sAccountId;
    private static String sAccountName;
    private static String sAccountEmail;
    private static String sAccountToken;

    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;
    private String mUserId;
    private String mUserName;
    private String mUserEmail;
    // One entry per callback object, so a callback registered by both UiLifecycleHelper and an
    // open request hears each change once.
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

    Session(Context context) {
    }

    /**
     * Test/start hook: the Facebook account and access token the next login succeeds with. A null
     * id or token makes logins fail again.
     */
    public static void setAccount(String id, String name, String email, String token) {
        sAccountId = id;
        sAccountName = name;
        sAccountEmail = email;
        sAccountToken = token;
    }

    /** Test/start hook: no account, so the next login fails. */
    public static void clearAccount() {
        setAccount(null, null, null, null);
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Makes a new active session and, when the login UI is allowed, opens it. There is no token
     * cache, so without the login UI nothing can be opened and null is returned.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest openRequest) {
        addCallback(openRequest.mCallback);
        mState = SessionState.OPENING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishLogin();
            }
        });
    }

    private void finishLogin() {
        Exception exception = null;
        if (sAccountId != null && sAccountToken != null) {
            mUserId = sAccountId;
            mUserName = sAccountName;
            mUserEmail = sAccountEmail;
            mAccessToken = sAccountToken;
            mState = SessionState.OPENED;
        } else {
            mState = SessionState.CLOSED_LOGIN_FAILED;
            exception = new Exception("Log in failed: no Facebook account is set on the stand-in");
        }
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, mState, exception);
        }
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    /** Null until the session is opened. */
    public String getAccessToken() {
        return mAccessToken;
    }

    void addCallback(StatusCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    /** The signed-in user's fields, leaving out the ones the account does not have. */
    GraphUser getUser() {
        final Map<String, Object> map = new HashMap<String, Object>();
        if (mUserId != null) map.put("id", mUserId);
        if (mUserName != null) map.put("name", mUserName);
        if (mUserEmail != null) map.put("email", mUserEmail);
        return new GraphUser() {
            @Override
            public Map<String, Object> asMap() {
                return map;
            }
        };
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        /** The stand-in account grants whatever is asked, so the list is not kept. */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }
}
