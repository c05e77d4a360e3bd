/*
 * Defines the keys of the user-info map built by Util.parseXmlWithUserInfo and the callback that
 * getUser reports that map or an error to.
 */
package co.quadetor.app.utils.linkedin.oauth2;

import java.util.Map;

public class LinkedinApiRequest {

    public static final String USER_NAME = "name";
    public static final String USER_ID = "user_id";
    public static final String ERROR = "error";

    public interface UserInfoCallback {
        void onFinished(Map<String, String> userInfo);

        void onError(String error);
    }
}
