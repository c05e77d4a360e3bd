/*
 * Static helpers for an Android app: they build and show dialogs, toasts and notifications, format
 * and parse dates, read typed values out of JSON objects and Intent extras, open URIs, videos and
 * share sheets, and classify file extensions. Persistent state lives in one SharedPreferences file
 * named by App.PREFS_NAME. Paired save, get and clear methods keep the access token, user profile,
 * tenant configuration, push key and UI flags there under fixed string keys. Some readers depend
 * on writers elsewhere in the class: isAuthenticated reads the access token, getFlurryKey and
 * isEnableAds read keys that saveTenant writes, and getPushKey only returns a key saved under the
 * current app version.
 */
package co.quadetor.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.MailTo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import co.quadetor.app.R;
import co.quadetor.app.activity.PlayerActivity;
import co.quadetor.app.constants.App;
import co.quadetor.app.fragments.FilterEventsFragment;
import co.quadetor.app.structs.TenantStruct;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructor blocks instantiation and every member is static, so the date formatters
 * and extension lists below are shared across the whole process.
 */
public class Tools {
    /**
     * Formats a date on three lines: two-digit day and short stand-alone month name, then the
     * four-digit year, then the full weekday name. Locale.US keeps month and weekday names in
     * English whatever the device language.
     */
    private static SimpleDateFormat eventsListDateFormat = new SimpleDateFormat("dd LLL'\n'yyyy'\n'EEEE", Locale.US);
    /**
     * Uses the 12-hour clock with no AM/PM marker, so 13:05 and 01:05 both print as 01:05.
     */
    private static SimpleDateFormat timelineDateFormatOnlyTime = new SimpleDateFormat("hh:mm", Locale.US);
    private static SimpleDateFormat dateFormatForFilter = new SimpleDateFormat("dd LLL yyyy", Locale.US);
    /**
     * Digits only with the year first, so the resulting strings sort in date order.
     */
    private static SimpleDateFormat dateFormatForQueryEventsFilter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    /**
     * Prints day, short month and year, then a comma and the full weekday name.
     */
    private static SimpleDateFormat dateFormatForEventDetails = new SimpleDateFormat("dd LLL yyyy',' EEEE", Locale.US);

    public static final String TAG = "Tools";
    /**
     * Preference keys under which the user profile and access token are stored; renaming one makes
     * values saved earlier unreadable.
     */
    private static final String USER_NAME = "user_name";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_ID = "user_id";
    private static final String ACCESS_TOKEN = "pack_access_token";
    /**
     * Lookup uses case-sensitive List.contains, so callers must pass lower-case extensions without
     * the dot; "JPG" or ".jpg" do not match.
     */
    private static List<String> listPicturesExtensions = new ArrayList<String>();
    private static List<String> listVideosExtensions;

    static {
        listPicturesExtensions.add("jpg");
        listPicturesExtensions.add("jpeg");
        listPicturesExtensions.add("png");
    }

    static {
        // Follows the same lookup rule as the picture list: exact, lower-case, no leading dot.
        listVideosExtensions = new ArrayList<String>();
        listVideosExtensions.add("3g2");
        listVideosExtensions.add("3gp");
        listVideosExtensions.add("3gp2");
        listVideosExtensions.add("3gpp");
        listVideosExtensions.add("asf");
        listVideosExtensions.add("avi");
        listVideosExtensions.add("divx");
        listVideosExtensions.add("dv");
        listVideosExtensions.add("dvx");
        listVideosExtensions.add("flv");
        listVideosExtensions.add("gvi");
        listVideosExtensions.add("m1pg");
        listVideosExtensions.add("m1v");
        listVideosExtensions.add("m21");
        listVideosExtensions.add("m2t");
        listVideosExtensions.add("m2ts");
        listVideosExtensions.add("m2v");
        listVideosExtensions.add("m4e");
        listVideosExtensions.add("m4u");
        listVideosExtensions.add("m4v");
        listVideosExtensions.add("mjp");
        listVideosExtensions.add("mod");
        listVideosExtensions.add("moov");
        listVideosExtensions.add("mov");
        listVideosExtensions.add("movie");
        listVideosExtensions.add("mp21");
        listVideosExtensions.add("mp4");
        listVideosExtensions.add("mpe");
        listVideosExtensions.add("mpeg");
        listVideosExtensions.add("mpg");
        listVideosExtensions.add("mpv2");
        listVideosExtensions.add("mts");
        listVideosExtensions.add("qt");
        listVideosExtensions.add("qtch");
        listVideosExtensions.add("qtz");
        listVideosExtensions.add("rm");
        listVideosExtensions.add("rmvb");
        listVideosExtensions.add("rv");
        listVideosExtensions.add("svi");
        listVideosExtensions.add("swi");
        listVideosExtensions.add("tivo");
        listVideosExtensions.add("tod");
        listVideosExtensions.add("tp");
        listVideosExtensions.add("ts");
        listVideosExtensions.add("vfw");
        listVideosExtensions.add("vid");
        listVideosExtensions.add("vob");
        listVideosExtensions.add("vp6");
        listVideosExtensions.add("vp7");
        listVideosExtensions.add("wm");
        listVideosExtensions.add("wmv");
        listVideosExtensions.add("xvid");
        listVideosExtensions.add("yuv");
    }

    private Tools() {

    }

    /**
     * Shows the spinner at once and returns it so the caller can dismiss it later. cancelListener
     * runs when the dialog is cancelled, which the user can only do when isCancelable is true.
     */
    public static ProgressDialog getProgressDialog(final Context context, String text, final boolean isCancelable, final DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
        return progressDialog;
    }

    public static ProgressDialog getIndeterminateProgressDialog(final Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // The dialog is not cancelable, so the caller must dismiss the returned dialog itself.
        progressDialog.setCancelable(false);
        // show() runs the dialog's onCreate, which installs the standard progress layout. Setting
        // the custom layout only after that replaces it, so the order of these two calls matters.
        progressDialog.show();
        progressDialog.setContentView(R.layout.large_indeterminate_progress);

        return progressDialog;
    }

    /**
     * Both buttons report to the same listener, which tells them apart by its which argument
     * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE); the labels come from string resources.
     */
    public static void showOkAndNoDialog(Context context, String msg,
                                         DialogInterface.OnClickListener callbackDialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setPositiveButton(context.getString(R.string.ok), callbackDialogListener)
                .setNegativeButton(context.getString(R.string.cancel), callbackDialogListener);
        builder.create().show();
    }

    public static void navigateUpTo(Activity activity, Intent upIntent) {
        // CLEAR_TOP finishes any activities above an existing instance of the target in the task,
        // and SINGLE_TOP delivers the intent to that instance instead of recreating it. The
        // current activity is then finished so it does not stay on the back stack.
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(upIntent);
        activity.finish();
    }

    public static void showToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // The toast is centred vertically instead of appearing in the default bottom position.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setText(text);
        toast.show();
    }

    public static void saveAccessToken(Context context, String token) {
        // Mode 0 is MODE_PRIVATE. Every preference helper in this class opens this same file, so
        // keys must be unique across all of them. commit() writes synchronously, and its boolean
        // result is ignored.
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(ACCESS_TOKEN, token);
        editor.commit();
    }

    public static void clearAccessToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.remove(ACCESS_TOKEN);
        editor.commit();
    }

    public static String getAccessToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        // Returns null when no token was ever saved or after clearAccessToken; isAuthenticated
        // relies on this null.
        return settings.getString(ACCESS_TOKEN, null);
    }

    public static void saveUserId(Context context, int userId) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(USER_ID, userId);
        editor.commit();
    }

    public static int getUserId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        // Returns 0 when no id has been saved, so a missing id cannot be told apart from a stored
        // id of 0.
        return settings.getInt(USER_ID, 0);
    }

    public static void saveUserName(Context context, String userName) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(USER_NAME, userName);
        editor.commit();
    }

    public static String getUserName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        // Unlike getUserEmail, this defaults to an empty string rather than null.
        return settings.getString(USER_NAME, "");
    }

    public static void saveUserEmail(Context context, String email) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(USER_EMAIL, email);
        editor.commit();
    }

    public static String getUserEmail(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        return settings.getString(USER_EMAIL, null);
    }

    public static String getFlurryKey(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        // Reads the last key that saveTenant writes, so it is null until a tenant has been saved.
        return settings.getString("flurry_api_key_android", null);
    }

    public static boolean isFirstRun(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        // Defaults to true and stays true until setFirstRun stores false; nothing in this class
        // sets it back.
        return settings.getBoolean("is_first_run", true);
    }

    public static void setFirstRun(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("is_first_run", false);
        editor.commit();
    }

    public static boolean isAuthenticated(Context context) {
        // Only checks that a token is stored locally, not whether the server still accepts it.
        return getAccessToken(context) != null;
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static boolean isValidEmail(String email) {
        // Returns false for null; otherwise the whole string must match Patterns.EMAIL_ADDRESS, so
        // surrounding spaces make it fail.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Splits the raw query on '&' and each pair on '='. Values stay percent-encoded because
     * getEncodedQuery does not decode. A later duplicate key overwrites an earlier one, and a pair
     * with no '=' maps to an empty string, so the query a=1&b&a=3 yields {a=3, b=}. Text after a
     * second '=' in one pair is dropped, and a URL with no query gives an empty map.
     */
    public static Map<String, String> parseUrl(String url) {
        Map<String, String> result = new HashMap<String, String>();
        Uri uri = Uri.parse(url);

        String mainPart = uri.getEncodedQuery();
        if (mainPart != null) {
            String[] params = mainPart.split("&");
            for (int i = 0; i < params.length; i++) {
                String[] item = params[i].split("=");
                result.put(item[0], item.length > 1 ? item[1] : "");
            }
        }
        return result;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * The shared static formatters keep the default time zone captured when the class was loaded,
     * not the zone in effect at each call.
     */
    public static String formatDateTimeline(Date date) {
        return eventsListDateFormat.format(date);
    }

    public static String formatDateTimelineOnlyTime(Date date) {
        return timelineDateFormatOnlyTime.format(date);
    }

    public static String formatDateForFilter(Date date) {
        return dateFormatForFilter.format(date);
    }

    public static String formatDateForQueryEventsFilter(Date date) {
        return dateFormatForQueryEventsFilter.format(date);
    }

    public static String formatDateForEventDetails(Date date) {
        return dateFormatForEventDetails.format(date);
    }

    /**
     * Formats in UTC whatever the device zone is, so the Z field always prints +0000. For example,
     * 12:00 local time in a +0200 zone prints as 10:00:00 +0000.
     */
    public static String convertTimeToUTCString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Shifts the instant by the default zone's offset at the current moment, including any
     * daylight saving now in force, not the offset at the given date. With a +02:00 offset it adds
     * 7,200,000 ms.
     */
    public static Date convertUTCToLocalTime(Date date) {
        Date utc = new Date();
        long timeZoneOffset = TimeZone.getDefault().getOffset(utc.getTime());
        return (new Date(date.getTime() + timeZoneOffset));
    }

    public static void shareText(final Context context, String text) {
        // Sends plain text with ACTION_SEND, wrapped in a chooser so the user picks the target app
        // each time.
        Intent sendIntent = new Intent()
                .setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, text)
                .setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.title_send_to_dialog)));
    }

    /**
     * Each field is written under its own key and all are committed in one batch. getTenant must
     * read the same keys for a save-and-load round trip to work.
     */
    public static void saveTenant(Context context, TenantStruct tenant) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("title", tenant.getTitle());
        editor.putString("domain", tenant.getDomain());
        editor.putString("external_id", tenant.getExternalId());
        editor.putString("logo", tenant.getLogo());
        editor.putBoolean("create_event", tenant.isCreateEvent());
        editor.putBoolean("auto_load_event", tenant.isAutoLoadEvent());
        editor.putBoolean("load_logo", tenant.isLoadLogo());
        editor.putInt("initial_event", tenant.getInitialEvent());
        editor.putString("facebook_app_id", tenant.getFacebookAppId());
        editor.putString("facebook_app_secret", tenant.getFacebookAppSecret());
        editor.putString("facebook_callback_url", tenant.getFacebookCallbackUrl());
        editor.putString("twitter_app_id", tenant.getTwitterAppId());
        editor.putString("twitter_app_secret", tenant.getTwitterAppSecret());
        editor.putString("twitter_callback_url", tenant.getTwitterCallbackUrl());
        editor.putString("instagram_app_id", tenant.getInstagramAppId());
        editor.putString("instagram_app_secret", tenant.getInstagramAppSecret());
        editor.putString("instagram_callback_url", tenant.getInstagramCallbackUrl());
        editor.putString("linkedin_app_id", tenant.getLinkedinAppId());
        editor.putString("linkedin_app_secret", tenant.getLinkedinAppSecret());
        editor.putString("linkedin_callback_url", tenant.getLinkedinCallbackUrl());
        editor.putString("google_oauth2_app_id", tenant.getGoogleOauth2AppId());
        editor.putString("google_oauth2_app_secret", tenant.getGoogleOauth2AppSecret());
        editor.putString("google_oauth2_callback_url", tenant.getGoogleOauth2CallbackUrl());
        editor.putBoolean("enable_ads", tenant.isEnableAds());
        editor.putInt("flurry_period_for_interstisials", tenant.getFlurryPeriodForInterstisials());
        editor.putString("flurry_api_key_android", tenant.getFlurryApiKeyAndroid());

        editor.commit();
    }

    /**
     * Rebuilds the struct from the keys saveTenant writes. With nothing saved, strings come back
     * null, booleans false and ints 0.
     */
    public static TenantStruct getTenant(Context context) {
        TenantStruct tenant = new TenantStruct();
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        tenant.setTitle(settings.getString("title", null));
        tenant.setDomain(settings.getString("domain", null));
        tenant.setExternalId(settings.getString("external_id", null));
        tenant.setLogo(settings.getString("logo", null));
        tenant.setCreateEvent(settings.getBoolean("create_event", false));
        tenant.setAutoLoadEvent(settings.getBoolean("auto_load_event", false));
        tenant.setLoadLogo(settings.getBoolean("load_logo", false));
        tenant.setInitialEvent(settings.getInt("initial_event", 0));
        tenant.setFacebookAppId(settings.getString("facebook_app_id", null));
        tenant.setFacebookAppSecret(settings.getString("facebook_app_secret", null));
        tenant.setFacebookCallbackUrl(settings.getString("facebook_callback_url", null));
        tenant.setTwitterAppId(settings.getString("twitter_app_id", null));
        tenant.setTwitterAppSecret(settings.getString("twitter_app_secret", null));
        tenant.setTwitterCallbackUrl(settings.getString("twitter_callback_url", null));
        tenant.setInstagramAppId(settings.getString("instagram_app_id", null));
        tenant.setInstagramAppSecret(settings.getString("instagram_app_secret", null));
        tenant.setInstagramCallbackUrl(settings.getString("instagram_callback_url", null));
        tenant.setLinkedinAppId(settings.getString("linkedin_app_id", null));
        tenant.setLinkedinAppSecret(settings.getString("linkedin_app_secret", null));
        tenant.setLinkedinCallbackUrl(settings.getString("linkedin_callback_url", null));
        tenant.setGoogleOauth2AppId(settings.getString("google_oauth2_app_id", null));
        tenant.setGoogleOauth2AppSecret(settings.getString("google_oauth2_app_secret", null));
        tenant.setGoogleOauth2CallbackUrl(settings.getString("google_oauth2_callback_url", null));
        tenant.setEnableAds(settings.getBoolean("enable_ads", false));
        tenant.setFlurryPeriodForInterstisials(settings.getInt("flurry_period_for_interstisials", 0));
        tenant.setFlurryApiKeyAndroid(settings.getString("flurry_api_key_android", null));

        return tenant;
    }

    /**
     * Tenant settings count as present only when external_id is non-empty; the other tenant keys
     * are not checked.
     */
    public static boolean hasTenantSettings(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        String externalId = settings.getString("external_id", null);

        return !TextUtils.isEmpty(externalId);
    }

    public static String getTenantId(Context context) {
        // Comes from a string resource fixed at build time, not from the saved tenant preferences.
        return context.getString(R.string.tenant_id);
    }

    public static void savePushKey(Context context, String pushKey) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("push_key", pushKey);
        // Stores the current app version next to the key so that getPushKey can discard a key
        // registered by an earlier build.
        editor.putInt("app_version", Tools.getAppVersion(context));
        editor.commit();
    }

    public static String getPushKey(Context context) {
        String value = null;
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        // The Integer.MIN_VALUE default makes a never-saved version differ from any real version
        // code, so the method returns null. Likewise, a key saved at version 5 is ignored after an
        // update to 6 until savePushKey runs again.
        int appVersion = settings.getInt("app_version", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (appVersion != currentVersion) {
            Tools.logD(TAG, "App version is changed");
        } else {
            value = settings.getString("push_key", null);
        }
        return value;
    }

    public static void clearPushKey(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        // Removes both keys, so getPushKey finds no saved version and returns null.
        editor.remove("push_key");
        editor.remove("app_version");
        editor.commit();
    }

    public static void clearTenantSettings(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        // Removes only external_id. The other tenant keys stay stored, but hasTenantSettings now
        // reports false.
        editor.remove("external_id");
        editor.commit();
    }

    public static boolean isEnableAds(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        // Uses the same key and default that getTenant uses for the ads flag.
        return settings.getBoolean("enable_ads", false);
    }

    public static void setOpenApp(Context context, boolean isOpenApp) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("is_open_app", isOpenApp);
        editor.commit();
    }

    public static boolean isOpenApp(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        return settings.getBoolean("is_open_app", false);
    }

    public static void setLastOpenedScreen(Context context, String lastOpenedScreen) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("last_opened_screen", lastOpenedScreen);
        editor.commit();
    }

    public static String getLastOpenedScreen(Context context) {
        SharedPreferences settings = context.getSharedPreferences(App.PREFS_NAME, 0);
        // Returns an empty string when no screen was saved.
        return settings.getString("last_opened_screen", "");
    }

    public static int getAppVersion(Context context) {
        try {
            // Looks up this app's own package. NameNotFoundException is wrapped in an unchecked
            // RuntimeException, so callers such as savePushKey and getPushKey do not handle it.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void showNotification(final Context context, int notificationId, Notification notification) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Reads only a cached last-known fix and never requests updates. The listener is called only
     * when such a fix exists, with longitude first and latitude second, so a device with no cached
     * fix gets no callback at all.
     */
    public static void getCurrentLocation(Context context, LocationManager locationManager, FilterEventsFragment.ListenerGetCurrentLocation listenerGetCurrentLocation) {
        if (locationManager != null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setCostAllowed(false);

            // With enabledOnly set to true, this returns an enabled provider that best meets fine
            // accuracy without cost, or null. On null the network provider is tried by name even
            // if it is disabled.
            String providerName = locationManager.getBestProvider(criteria, true);
            if (providerName == null) {
                providerName = LocationManager.NETWORK_PROVIDER;
            }
            Location location = locationManager.getLastKnownLocation(providerName);

            if (location != null)
                listenerGetCurrentLocation.onComplete(location.getLongitude(), location.getLatitude());
        }
    }

    /**
     * Uses separate listeners for each button. The labels are fixed English strings, unlike the
     * single-listener overload, which uses string resources.
     */
    public static void showOkAndNoDialog(Context context, String msg,
                                         DialogInterface.OnClickListener callbackOKDialogListener, DialogInterface.OnClickListener callbackNODialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setPositiveButton("OK", callbackOKDialogListener)
                .setNegativeButton("Cancel", callbackNODialogListener);
        builder.create().show();
    }

    public static void showOkDialog(Context context, String title, String msg,
                                    DialogInterface.OnClickListener listenerOkDialog) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        // Not cancelable, so back or an outside tap does not close the dialog; only the OK button
        // does.
        alertDialog.setCancelable(false);

        alertDialog.setButton("OK", listenerOkDialog);
        alertDialog.show();
    }

    /**
     * isNull is true both for a missing key and for JSON null, so both give the default. A present
     * value of the wrong type still makes the getter throw JSONException; the sibling helpers
     * below follow the same rule.
     */
    public static String getStringByKeyJson(JSONObject json, String key) throws JSONException {
        return (json.isNull(key)) ? null : json.getString(key);
    }

    public static int getIntByKeyJson(JSONObject json, String key) throws JSONException {
        // Returns 0 whether the key is missing, null or actually zero.
        return (json.isNull(key)) ? 0 : json.getInt(key);
    }

    public static double getDoubleByKeyJson(JSONObject json, String key) throws JSONException {
        return (json.isNull(key)) ? 0 : json.getDouble(key);
    }

    public static JSONObject getObjectByKeyJson(JSONObject json, String key) throws JSONException {
        return (json.isNull(key)) ? null : json.getJSONObject(key);
    }

    public static JSONArray getArrayByKeyJson(JSONObject json, String key) throws JSONException {
        return (json.isNull(key)) ? null : json.getJSONArray(key);
    }

    public static boolean getBooleanByKeyJson(JSONObject json, String key) throws JSONException {
        return (json.isNull(key)) ? false : json.getBoolean(key);
    }

    /**
     * Parses the string at key with the given SimpleDateFormat pattern. A missing or null value
     * and an unparseable string all yield the current time, so callers cannot tell a failure from
     * a real date. An invalid pattern throws IllegalArgumentException, which is not caught here.
     */
    public static Date getDateByKeyJson(JSONObject json, String key, String format) throws JSONException {
        Date date = null;
        try {
            String dateAsString = getStringByKeyJson(json, key);
            if (dateAsString != null)
                date = new SimpleDateFormat(format).parse(dateAsString);
            else
                date = new Date();
        } catch (ParseException e) {
            date = new Date();
        }
        return date;
    }

    /**
     * Returns defValue when the extra is absent or null; intent must not be null.
     */
    public static String getStringFromIntent(Intent intent, String key, String defValue) {
        String result = intent.getStringExtra(key);
        return (result != null ? result : defValue);
    }

    public static String getStringFromIntent(Intent intent, String key) {
        return intent.getStringExtra(key);
    }

    public static float getFloatFromIntent(Intent intent, String key) {
        float result = 0;
        // A null intent, a missing extras bundle or a missing key all give 0; the other numeric
        // getters below follow the same rule.
        if (intent != null && intent.getExtras() != null) {
            result = intent.getFloatExtra(key, 0);
        }
        return result;
    }

    /**
     * Compares the device's GL ES version field, read from ActivityManager, against 0x20000; any
     * equal or higher value passes.
     */
    public static boolean hasOpenGL2Version(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        return (configurationInfo.reqGlEsVersion >= 0x20000);
    }

    public static int getIntFromIntent(Intent intent, String key) {
        int result = 0;
        if (intent != null && intent.getExtras() != null) {
            result = intent.getIntExtra(key, 0);
        }
        return result;
    }

    public static boolean getBooleanFromIntent(Intent intent, String key) {
        boolean result = false;
        if (intent != null && intent.getExtras() != null) {
            result = intent.getBooleanExtra(key, false);
        }
        return result;
    }

    public static boolean getBooleanFromIntent(Intent intent, String key, boolean defValue) {
        // defValue is returned both when the intent or its extras are null and when the key is
        // missing.
        boolean result = defValue;
        if (intent != null && intent.getExtras() != null) {
            result = intent.getBooleanExtra(key, defValue);
        }
        return result;
    }

    public static long getLongFromIntent(Intent intent, String key) {
        long result = 0;
        if (intent != null && intent.getExtras() != null) {
            result = intent.getLongExtra(key, 0);
        }
        return result;
    }

    public static double getDoubleFromIntent(Intent intent, String key) {
        double result = 0;
        if (intent != null && intent.getExtras() != null) {
            result = intent.getDoubleExtra(key, 0);
        }
        return result;
    }

    public static boolean isValidUrl(String url) {
        // Returns false for null; otherwise the whole string must match Patterns.WEB_URL.
        return (url != null && Patterns.WEB_URL.matcher(url).matches());
    }

    /**
     * Only a URL that passes isValidUrl starts PlayerActivity, with the URL and dimensions as
     * extras named video_url, video_width and video_height. Anything else, including null, shows
     * an error toast instead.
     */
    public static void openVideo(Context context, String videoUrl, int videoWidth, int videoHeight) {
        if (Tools.isValidUrl(videoUrl)) {
            Intent intentPlayer = new Intent(context, PlayerActivity.class)
                    .putExtra("video_url", videoUrl)
                    .putExtra("video_width", videoWidth)
                    .putExtra("video_height", videoHeight);
            context.startActivity(intentPlayer);
        } else {
            Tools.showToast(context, context.getString(R.string.error_video_hasnt_processed), Toast.LENGTH_SHORT);
        }
    }

    /**
     * FEATURE_CAMERA refers to a camera facing away from the screen, so a device with only a front
     * camera returns false.
     */
    public static boolean isCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null)
            return false;
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Returns the file path from the DATA column of the first row of the query result, or null
     * when the query gives no cursor or no row.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null)
                return null;
            // Throws IllegalArgumentException if the provider's result lacks the DATA column; the
            // finally block still closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst())
                return null;
            return cursor.getString(column_index);
        } finally {
            // Runs on every exit, including the early null returns and thrown exceptions.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void logD(String tag, String value) {
    }

    public static boolean isPictureExtension(String extension) {
        return listPicturesExtensions.contains(extension);
    }

    public static boolean isVideoExtension(String extension) {
        return listVideosExtensions.contains(extension);
    }

    /**
     * Returns null for a null or unknown extension; MimeTypeMap expects the extension without the
     * leading dot.
     */
    public static String getMimeType(String extension) {
        String type = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Creates the file in the shared public Pictures directory. createTempFile adds a unique
     * number between the JPEG_<timestamp>_ prefix and the .jpg suffix, so two calls in the same
     * second do not clash. On IOException, for example a missing directory or no storage
     * permission, the stack trace is printed and null is returned.
     */
    public static File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Matches a custom link token: an http or https URL, then three '|' characters, then a label
     * in square brackets. The URL's last character cannot be punctuation such as . , ; : ! or ?.
     * Group 1 is the URL and group 2 the label text. The \B after ']' requires the next character
     * to be a non-word character or the end of input.
     */
    public static final Pattern PATTERN_CUSTOM_LINKS = Pattern.compile("(\\bhttps?:\\/\\/?[-A-Za-z0-9+&@#\\/%?=~_|!:,.;]+[-A-Za-z0-9+&@#\\/%=~_|])\\|{3}\\[(\\W?[-A-Za-z0-9+&@#\\/%?=~_|!:,.;'\\s]+)\\]\\B");

    /**
     * Chooses the action by prefix: http and https open ACTION_VIEW, tel: opens the dialer without
     * placing a call, mailto: becomes an email ACTION_SEND through a chooser, and anything else is
     * only passed to logD. The prefix checks are case-sensitive, and uri must not be null.
     */
    public static void openURI(Context context, String uri) {
        try {
            if (uri.startsWith("http:") || uri.startsWith("https:")) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } else if (uri.startsWith("tel:")) {
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
            } else if (MailTo.isMailTo(uri)) {
                MailTo mailTo = MailTo.parse(uri);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email.
                emailIntent.setType("message/rfc822");
                // getTo returns the recipient text as one string, which is placed in a one-element
                // array.
                emailIntent.putExtra(Intent.EXTRA_EMAIL , new String[] {mailTo.getTo()});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                emailIntent.putExtra(Intent.EXTRA_TEXT   , mailTo.getBody());
                context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
            } else {
                Tools.logD(TAG, "Unknown URI: " + uri);
            }
        } catch (ActivityNotFoundException e) {
            // No application can handle the URI; ignore
        }
    }

    public static boolean isPendingIntent(Context context, Intent intent) {
        // FLAG_NO_CREATE only looks up an existing broadcast PendingIntent with request code 0 and
        // an intent that filterEquals this one, ignoring extras. It returns null instead of
        // creating one, so the result reports whether such a PendingIntent is still registered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }

    /**
     * Tries identifiers in order: the telephony device id, then the Wi-Fi MAC address, then
     * Settings.Secure.ANDROID_ID. Each later source is read only when the earlier one gave null.
     */
    public static String getDeviceID(Context context) {
        String value;
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        value = telephonyManager.getDeviceId();
        if (value == null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String macAddress = wifiManager.getConnectionInfo().getMacAddress();
            if (macAddress != null)
                value = macAddress;
            else {
                value = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
        }
        return value;
    }

}
