/*
 * Holds only the shared key names and the callback interface for Google user-info results, so the
 * code that builds the map and the code that reads it agree on keys.
 */
package co.quadetor.app.utils.google.oauth2;

import java.util.Map;

/**
 * Keys of the user-info map built by Util.parseJsonWithUserInfo and the callback of
 * GoogleOAuth2.getUser. ERROR carries a failure reason.
 */
public class GoogleApiRequest {

    public static final String USER_ID = "user_id";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_NAME = "user_name";
    public static final String ERROR = "error";

    public interface UserInfoCallback {
        void onFinished(Map<String, String> userInfo);

        void onError(String error);
    }
}
