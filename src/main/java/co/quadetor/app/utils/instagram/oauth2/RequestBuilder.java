/*
 * Lazily creates a single builder that forms the authorization URL by appending client_id,
 * redirect_uri and response_type=token to URL_AUTH. Values are concatenated exactly as passed.
 */
package co.quadetor.app.utils.instagram.oauth2;

public class RequestBuilder {
    private static RequestBuilder instance;

    public static RequestBuilder getInstance()
    {
        if (instance == null)
            instance = new RequestBuilder();
        return instance;
    }

    // Constructor
    private RequestBuilder(){
    }

    public String getRequestUrlForToken(String clientId, String redirectUri) {
        String urlRequest  = InstagramOAuth2.URL_AUTH + "?";
        urlRequest += "&client_id="     + clientId;
        urlRequest += "&redirect_uri="  + redirectUri;
        urlRequest += "&response_type=" + "token";

        return urlRequest;
    }
}
