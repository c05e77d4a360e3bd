/*
 * Turns a past timestamp in milliseconds into relative text measured against the current clock,
 * leaving the wording and language to the platform's DateUtils.
 */
package co.quadetor.app.utils;

import android.text.format.DateUtils;

public class TimeUtils {

    /**
     * Text for the time elapsed since timeMillis, such as "5 minutes ago", in minute steps. The
     * wording comes from the platform in the device language, so the app needs no strings of its
     * own for it.
     */
    public static String getTimeAgo(long timeMillis) {
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
