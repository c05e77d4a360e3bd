package co.quadetor.app.utils.instagram.oauth2;

import java.util.Map;

/**
 * Constants and Callback to help get user's information
 * 
 */
public class InstagramApiRequest {

	/*
     * Callback of user's info
	 */
	public interface UserInfoCallback {
    	/**
    	 * Receives the keys USER_ID, USER_NAME and USER_FULL_NAME. onError may receive null when
    	 * no message was found.
    	 */
    	public void onFinished(Map<String, String> userInfoMap);
        public void onError(String error);
    }

    // USER INFO
    public static final String USER_NAME = "user_email";
    public static final String USER_FULL_NAME = "user_name";
    public static final String USER_ID =  "user_id";

    public static final String ERROR = "error";
}
