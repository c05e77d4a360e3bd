/*
 * Builds the requests of the authorization-code flow: the browser URL that asks for a code, and
 * the form parameters for the token endpoint, either for a code exchange or for a refresh. One
 * lazily created instance is shared, and it holds no state.
 */
package co.quadetor.app.utils.google.oauth2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestBuilder {

    private static RequestBuilder instance;

    private RequestBuilder() {
    }

    public static RequestBuilder getInstance() {
        if (instance == null) {
            instance = new RequestBuilder();
        }
        return instance;
    }

    /**
     * The scopes are joined with single spaces, and trim drops the space after the last one; for
     * example, [a, b] becomes "a b". An empty list yields "scope=" with nothing after it. All
     * values are appended exactly as given.
     */
    public String getRequestUrlForCode(String clientId, String redirectUri,
                                       List<String> scopes, boolean isOfflineAccess) {
        String url = GoogleOAuth2.URL_AUTH + "?response_type=code&client_id=" + clientId +
                "&redirect_uri=" + redirectUri;
        String scope = "";
        String offline = "";
        for (String s : scopes) {
            scope += s + " ";
        }
        scope = scope.trim();
        url += "&scope=" + scope;
        if (isOfflineAccess) {
            offline = "&access_type=offline";
        }

        url += offline;

        return url;
    }

    /**
     * Parameters for exchanging a code; the redirect URI is sent again along with the code.
     */
    public Map<String, String> getRequestForAccessToken(String code, String clientId,
                                                        String clientSecret, String redirectUri) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(GoogleOAuth2.CODE, code);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("redirect_uri", redirectUri);
        params.put("grant_type", "authorization_code");

        return params;
    }

    /**
     * Parameters for a refresh, which carry no code and no redirect URI.
     */
    public Map<String, String> getRequestForAccessTokenThroughRefreshToken(String refreshToken,
                                                                           String clientId, String clientSecret) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(GoogleOAuth2.REFRESH_TOKEN, refreshToken);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("grant_type", "refresh_token");
        return params;
    }
}
