/*
 * Stand-in for the Facebook SDK 3.x (not served by any registry): Graph requests answered from the
 * account the session was opened with. "me" answers {id, name, email}; the account has no
 * friends; any other graph path is not served and answers an error. Answers arrive later on the
 * main thread, as the SDK's would.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {

    private final Session mSession;
    private final String mGraphPath;
    private Callback mCallback;
    private GraphUserCallback mUserCallback;
    private GraphUserListCallback mUserListCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        Request request = new Request(session, "me", null, HttpMethod.GET, null);
        request.mUserCallback = callback;
        return request;
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        Request request = new Request(session, "me/friends", null, HttpMethod.GET, null);
        request.mUserListCallback = callback;
        return request;
    }

    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    private void deliver() {
        boolean opened = mSession != null && mSession.isOpened();
        Exception error = opened ? null : new Exception("The session is not open");
        if (mUserCallback != null) {
            mUserCallback.onCompleted(opened ? mSession.getUser() : null, new Response(error));
        } else if (mUserListCallback != null) {
            mUserListCallback.onCompleted(opened ? new ArrayList<GraphUser>() : null, new Response(error));
        } else if (mCallback != null) {
            mCallback.onCompleted(new Response(
                    new Exception("Graph path not served by the stand-in: " + mGraphPath)));
        }
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }
}
