/*
 * Builds the two LinkedIn OAuth2 request URLs by plain string concatenation: the authorization URL
 * with a new random state, and the token-exchange URL carrying the code and client credentials. It
 * keeps no state between calls.
 */
package co.quadetor.app.utils.linkedin.oauth2;

import java.util.UUID;

public class RequestBuilder {

    //-------------------------------------------------------------------------------------
    // Fields of private class
    //-------------------------------------------------------------------------------------
    private static RequestBuilder instance;

    //-------------------------------------------------------------------------------------
    // Get instance of class
    //-------------------------------------------------------------------------------------
    public static RequestBuilder getInstance() {
        // Created lazily on the first call and shared afterwards.
        if (instance == null) {
            instance = new RequestBuilder();
        }
        return instance;
    }

    //-------------------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------------------
    private RequestBuilder() {

    }

    //-------------------------------------------------------------------------------------
    // Build Https request for code
    //-------------------------------------------------------------------------------------
    public String getRequestUrlForCode(String apiKey, String redirectUri) {
        // The state is a new UUID on each call and is not stored here, so LinkedinDialog recovers
        // it by parsing the returned URL.
        String urlStr = LinkedinOAuth2.URL_AUTH + "?";

        // Random unique string
        final String state = UUID.randomUUID().toString();

        // Values are inserted as given, with no URL encoding; with apiKey "K" and redirectUri "R"
        // the result is URL_AUTH followed by
        // "?response_type=code&client_id=K&redirect_uri=R&state=" and the UUID.
        urlStr += "response_type=" + LinkedinOAuth2.CODE +
                "&client_id=" + apiKey +
                "&redirect_uri=" + redirectUri +
                "&state=" + state;

        return urlStr;
    }

    //-------------------------------------------------------------------------------------
    // Build Https request for "Access token"
    //-------------------------------------------------------------------------------------
    public String getRequestForAccessToken(String code, String apiKey,
                                           String secretKey, String redirectUri) {
        String urlStr = LinkedinOAuth2.URL_TOKEN + "?";

        // The client secret travels in the query string; TaskGettingToken passes this URL to
        // sendPostRequest with null for its other arguments.
        urlStr += "grant_type=authorization_code" +
                "&code=" + code +
                "&redirect_uri=" + redirectUri +
                "&client_id=" + apiKey +
                "&client_secret=" + secretKey;

        return urlStr;
    }
}
