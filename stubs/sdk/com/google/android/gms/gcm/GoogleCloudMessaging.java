/*
 * Stand-in for Google Cloud Messaging in Google Play services (not served by any registry): there
 * is no push server, so registration makes the registration id from its input (package name and
 * sender ids, the same every time), and a message is any intent with the GCM receive action.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Gives "<package name>:<sender ids joined by commas>". */
    public String register(String... senderIds) throws IOException {
        // Never throws, unlike the real call, which blocks on a network request and throws
        // IOException when registration fails.
        return mContext.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }

    /** MESSAGE_TYPE_MESSAGE for a GCM receive intent, otherwise null. */
    public String getMessageType(Intent intent) {
        return ACTION_RECEIVE.equals(intent.getAction()) ? MESSAGE_TYPE_MESSAGE : null;
    }
}
