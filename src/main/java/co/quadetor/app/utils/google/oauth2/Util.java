/*
 * Helpers shared by the flow: they parse the redirect URL's query, read the token and user-info
 * JSON replies into flat string maps, and keep the tokens and their expiry time in the app's
 * shared preferences. saveData writes what TaskGettingToken receives, and the getters,
 * isTokenExpired and clearData read or remove the same four keys.
 */
package co.quadetor.app.utils.google.oauth2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import co.quadetor.app.constants.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

    /**
     * These keys live in the app's common preference file, and clearData removes only these four,
     * leaving other settings untouched.
     */
    private static final String PREFS_NAME = App.PREFS_NAME;
    private static final String SETTING_GOOGLE_PLUS_ACCESS_TOKEN = "googe_plus_access_token";
    private static final String SETTING_GOOGLE_PLUS_EXPIRES_IN = "googe_plus_expires_in";
    private static final String SETTING_GOOGLE_PLUS_ID_TOKEN = "googe_plus_id_token";
    private static final String SETTING_GOOGLE_PLUS_REFRESH_TOKEN = "googe_plus_refresh_token";

    /**
     * Splits the raw, still-encoded query on "&" and each piece on "=", so "code=4/abc&state=x"
     * gives {code=4/abc, state=x}. A piece without "=" maps to "", and for a repeated key the last
     * value wins. Values are not URL-decoded, and a URL with no query gives an empty map.
     */
    public static Map<String, String> parseUrl(String url) {
        Map<String, String> params = new HashMap<String, String>();
        Uri uri = Uri.parse(url);
        String mainPart = uri.getEncodedQuery();
        if (mainPart != null) {
            String[] queryParts = mainPart.split("&");
            for (int i = 0; i < queryParts.length; i++) {
                String[] part = queryParts[i].split("=");
                params.put(part[0], part.length > 1 ? part[1] : "");
            }
        }

        return params;
    }

    /**
     * Copies only the known fields that are present and not JSON null, so absent fields are
     * missing from the map rather than stored as null. expires_in is read as a number and kept as
     * its decimal string; for example, 3599 becomes "3599".
     */
    public static Map<String, String> parseJsonWithAccessToken(String json)
            throws JSONException {
        Map<String, String> params = new HashMap<String, String>();

        JSONObject jRoot = new JSONObject(json);
        if (!jRoot.isNull(GoogleOAuth2.ACCESS_TOKEN)) {
            params.put(GoogleOAuth2.ACCESS_TOKEN, jRoot.getString(GoogleOAuth2.ACCESS_TOKEN));
        }

        if (!jRoot.isNull(GoogleOAuth2.TOKEN_TYPE)) {
            params.put(GoogleOAuth2.TOKEN_TYPE, jRoot.getString(GoogleOAuth2.TOKEN_TYPE));
        }

        if (!jRoot.isNull(GoogleOAuth2.EXPIRES_IN)) {
            params.put(GoogleOAuth2.EXPIRES_IN, String.valueOf(jRoot.getLong(GoogleOAuth2.EXPIRES_IN)));
        }

        if (!jRoot.isNull(GoogleOAuth2.ID_TOKEN)) {
            params.put(GoogleOAuth2.ID_TOKEN, jRoot.getString(GoogleOAuth2.ID_TOKEN));
        }

        if (!jRoot.isNull(GoogleOAuth2.REFRESH_TOKEN)) {
            params.put(GoogleOAuth2.REFRESH_TOKEN, jRoot.getString(GoogleOAuth2.REFRESH_TOKEN));
        }

        // An "error" string is carried over as well, and callers use its presence to tell failure
        // from success.
        if (!jRoot.isNull(GoogleOAuth2.ERROR)) {
            params.put(GoogleOAuth2.ERROR, jRoot.getString(GoogleOAuth2.ERROR));
        }

        return params;
    }

    /**
     * Renames the fields to user_id, user_email and user_name. Here the error is an object, and
     * only its "message" text is kept under "error".
     */
    public static Map<String, String> parseJsonWithUserInfo(String json)
            throws JSONException {
        Map<String, String> params = new HashMap<String, String>();

        JSONObject jRoot = new JSONObject(json);
        if (!jRoot.isNull("id")) {
            params.put("user_id", jRoot.getString("id"));
        }

        if (!jRoot.isNull("email")) {
            params.put("user_email", jRoot.getString("email"));
        }

        if (!jRoot.isNull("name")) {
            params.put("user_name", jRoot.getString("name"));
        }

        if (!jRoot.isNull(GoogleOAuth2.ERROR)) {
            // jRoot is replaced by the nested error object, so this step must come after the other
            // fields are read.
            jRoot = jRoot.getJSONObject(GoogleOAuth2.ERROR);
            params.put(GoogleOAuth2.ERROR, jRoot.getString("message"));
        }

        return params;
    }

    public static void saveData(Context context, String accessToken, String idToken, String refreshToken,
                                long expirationTime) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SETTING_GOOGLE_PLUS_ACCESS_TOKEN, accessToken);
        editor.putString(SETTING_GOOGLE_PLUS_ID_TOKEN, idToken);
        // Keeps an earlier stored refresh token when the reply has none; the access token, ID
        // token and expiry are always rewritten.
        if (refreshToken != null)
            editor.putString(SETTING_GOOGLE_PLUS_REFRESH_TOKEN, refreshToken);
        // Stored as absolute epoch milliseconds: with expires_in 3600 at time T, the saved value
        // is T + 3,600,000.
        editor.putLong(SETTING_GOOGLE_PLUS_EXPIRES_IN, System.currentTimeMillis() + (expirationTime * 1000));
        // commit writes synchronously and returns whether it succeeded, which is not checked here.
        editor.commit();
    }

    public static String getAccessToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(SETTING_GOOGLE_PLUS_ACCESS_TOKEN, null);
    }

    public static String getIdToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(SETTING_GOOGLE_PLUS_ID_TOKEN, null);
    }

    public static String getRefreshToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(SETTING_GOOGLE_PLUS_REFRESH_TOKEN, null);
    }

    public static boolean isTokenExpired(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // With nothing stored, the default 0 is used, so the token counts as expired.
        return System.currentTimeMillis() > settings.getLong(SETTING_GOOGLE_PLUS_EXPIRES_IN, 0);
    }

    public static void clearData(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(SETTING_GOOGLE_PLUS_ACCESS_TOKEN);
        editor.remove(SETTING_GOOGLE_PLUS_ID_TOKEN);
        editor.remove(SETTING_GOOGLE_PLUS_REFRESH_TOKEN);
        editor.remove(SETTING_GOOGLE_PLUS_EXPIRES_IN);
        editor.commit();
    }
}
