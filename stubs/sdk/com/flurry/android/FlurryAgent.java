/*
 * Stand-in for the Flurry analytics SDK (not served by any registry): sessions start and end
 * without effect, because nothing is reported anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
