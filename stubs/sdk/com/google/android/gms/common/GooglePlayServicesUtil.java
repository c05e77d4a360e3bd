/*
 * Stand-in for Google Play services (not served by any registry): the stand-in services are part
 * of the app, so they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * Ignores the context, unlike the real method, which checks the Play services installed on the
     * device.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** The stand-in never reports an error, so there is none the user could fix. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
