package co.quadetor.app.utils.instagram.oauth2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import co.quadetor.app.constants.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util helps maintain instagram tokens
 * 
 */
public class Util {
	private static final String PREFS_NAME = App.PREFS_NAME;

	private static final String SETTING_INSTAGRAM_ACCESS_TOKEN = "instagram_access_token";
	private static final String SETTING_INSTAGRAM_REFRESH_TOKEN = "instagram_refresh_token";
	private static final String SETTING_INSTAGRAM_EXPIRES_IN = "instagram_expires_in";

    /**
	 * Parse a URL for the values needed to assertain the auth.
	 * 
	 * @param url
	 *            The URL in question.
	 * @return A hashmap filled with the relevent URL components.
	 */
	public static Map<String, String> parseUrl(String url) {
		Map<String, String> params = new HashMap<String, String>();
		// The error branch is chosen by a substring test on the whole URL. Any URL containing
		// "error" anywhere parses its query instead of the fragment.
		Uri uri = Uri.parse(url);

		// first check if this is an error message
		if(url.contains(InstagramOAuth2.ERROR)) {
    		// Parse parameters
            String query = uri.getEncodedQuery();

            if(query != null) {
            	// "error=access_denied&error_reason=x" gives two entries. Values keep their URL
            	// encoding.
            	final String[] kvPairs = query.split("&");
            	for (int i = 0; i < kvPairs.length; i++) {
            		final String[] kv = kvPairs[i].split("=");
            	    params.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
		}
		else {
    		// Try to parse as auth parameters.
            String fragment = uri.getEncodedFragment();

            if(fragment != null) {
                // The whole fragment is read as one pair, so "access_token=abc" gives access_token
                // to abc.
                final String[] kv = fragment.split("=");
        		params.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
		}
		return params;
	}

	// Parse a json string and store userInfo
	public static Map<String, String> parseJsonWithUserInfo(String response) throws JSONException {
		Map<String, String> userInfo = new HashMap<String, String>();
		JSONObject jsonRoot = new JSONObject(response);
		// Throws JSONException when "data" is missing or not an object. getUser turns that into an
		// empty map.
		JSONObject dataObject = jsonRoot.getJSONObject("data");

		// Get the user's members
		if(!dataObject.isNull("id"))
			userInfo.put(InstagramApiRequest.USER_ID, dataObject.getString("id"));

		if(!dataObject.isNull("username"))
			userInfo.put(InstagramApiRequest.USER_NAME, dataObject.getString("username"));

		if(!dataObject.isNull("full_name"))
			userInfo.put(InstagramApiRequest.USER_FULL_NAME, dataObject.getString("full_name"));
		
		// An error message here sits alongside any data fields already read. Its presence alone
		// makes getUser report failure.
		if(!jsonRoot.isNull("error")) {
			JSONObject error = jsonRoot.getJSONObject("error");
			userInfo.put(InstagramApiRequest.ERROR, error.getString("message"));
		}
				
		return userInfo;
	}

	/**
	 * Save the new instagram access token.
     *
	 * @param access_token
	 *          New access token
	 */
	public static void saveData(Context context, String access_token) {
		// Mode 0 is MODE_PRIVATE. The file is the app-wide preferences file named by
		// App.PREFS_NAME.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
        editor.putString(SETTING_INSTAGRAM_ACCESS_TOKEN, access_token);

		// Commit all the changes into preference file
		editor.commit();
	}

	/**
	 * Get the access token from saved preferences.
	 */
	public static String getAccessToken(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		// Null when nothing was saved or after clearData.
		return settings.getString(SETTING_INSTAGRAM_ACCESS_TOKEN, null);
	}

    /**
     * Clear the shared preferences
     */
    public static void clearData(Context context) {
    	SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Only these three Instagram keys are removed. Other entries in the shared preferences
        // file stay.
        editor.remove(SETTING_INSTAGRAM_ACCESS_TOKEN);
        editor.remove(SETTING_INSTAGRAM_REFRESH_TOKEN);
        editor.remove(SETTING_INSTAGRAM_EXPIRES_IN);
        editor.commit();
    }
}
