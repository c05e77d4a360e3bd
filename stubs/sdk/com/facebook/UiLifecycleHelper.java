/*
 * Stand-in for the Facebook SDK 3.x (not served by any registry): keeps an active session for the
 * activity and reports that session's changes to the activity's callback. There is no login
 * activity, so results and saved state carry nothing for it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity mActivity;
    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /** Makes a new active session when there is none or the last one ended. */
    public void onCreate(Bundle savedInstanceState) {
        Session session = Session.getActiveSession();
        if (session == null || session.isClosed()) {
            session = new Session(mActivity);
            Session.setActiveSession(session);
        }
        session.addCallback(mCallback);
    }

    /** The active session may have been replaced by openActiveSession meanwhile. */
    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(mCallback);
        }
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(mCallback);
        }
    }
}
