/*
 * Stand-in for the Crashlytics crash-reporting SDK (not served by any registry): starting it has
 * no effect, because no crash is reported anywhere.
 */
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
    }
}
