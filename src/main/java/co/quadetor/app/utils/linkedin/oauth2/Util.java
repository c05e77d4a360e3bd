/*
 * Gathers the parsing and storage helpers of the LinkedIn sign-in: splitting redirect query
 * strings, reading the token JSON and the profile XML, and keeping the access token in the app's
 * shared preferences. Every method is static and holds no state of its own; stored values sit
 * under the keys below in the preferences file named by App.PREFS_NAME.
 */
package co.quadetor.app.utils.linkedin.oauth2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import co.quadetor.app.constants.App;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Util {
    private static final String PREFS_NAME = App.PREFS_NAME;

    /**
     * Only this key is ever written; the other three are only removed in clearData.
     */
    private static final String SETTING_LINKEDIN_ACCESS_TOKEN = "linkedin_access_token";
    private static final String SETTING_LINKEDIN_ID_TOKEN = "linkedin_id_token";
    private static final String SETTING_LINKEDIN_REFRESH_TOKEN = "linkedin_refresh_token";
    private static final String SETTING_LINKEDIN_EXPIRES_IN = "linkedin_expires_in";

    /**
     * Splits the still-encoded query on "&" and then "=", keeping percent escapes, e.g.
     * "code=ab&state=x%3D1&flag" gives code "ab", state "x%3D1" and flag "". A repeated key keeps
     * its last value, a value holding a raw "=" keeps only the part before it, and a URL with no
     * query gives an empty map.
     */
    public static Map<String, String> parseUrl(String url) {

        Map<String, String> map = new HashMap<>();

        Uri uri = Uri.parse(url);
        String encodeQuery = uri.getEncodedQuery();
        if (encodeQuery != null) {
            String[] mainParts = encodeQuery.split("&");
            for (int i = 0; i < mainParts.length; i++) {
                String[] items = mainParts[i].split("=");
                map.put(items[0], items.length > 1 ? items[1] : "");
            }
        }

        return map;
    }

    /**
     * Invalid JSON throws JSONException. A key is copied only when present and not JSON null, so a
     * response with neither gives an empty map; other fields are ignored.
     */
    public static Map<String, String> parseJsonWithAccessToken(String json) throws JSONException {
        Map<String, String> result = new HashMap<>();
        JSONObject jRoot = new JSONObject(json);
        if (!jRoot.isNull(LinkedinOAuth2.ACCESS_TOKEN)) {
            result.put(LinkedinOAuth2.ACCESS_TOKEN, jRoot.getString(LinkedinOAuth2.ACCESS_TOKEN));
        }
        if (!jRoot.isNull(LinkedinOAuth2.ERROR)) {
            result.put(LinkedinOAuth2.ERROR, jRoot.getString(LinkedinOAuth2.ERROR));
        }
        return result;
    }

    public static Map<String, String> parseXmlWithUserInfo(String xml) throws JSONException {
        Map<String, String> result = new HashMap<>();

        try {
            InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Forbids DOCTYPE declarations where the parser supports that feature; where it
                // does not, the exception is ignored and parsing goes on with the entity setting
                // below.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Parser does not support this feature
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(in);
            Element person = dom.getDocumentElement();

            // Example: first "Ann" and last "Lee" give "Ann Lee"; only a last name gives " Lee",
            // trimmed to "Lee"; neither gives "".
            String name = "";
            Node nodeFirstName = person.getElementsByTagName("first-name").item(0);
            if (nodeFirstName != null) {
                Node firstName = nodeFirstName.getFirstChild();

                if (firstName != null) {
                    name += firstName.getNodeValue();
                }
            }
            Node nodeLastName = person.getElementsByTagName("last-name").item(0);
            if (nodeLastName != null) {
                Node lastName = nodeLastName.getFirstChild();

                if (lastName != null) {
                    name += " " + lastName.getNodeValue();
                }
            }
            // Once the document parses, the name key is always present, even when empty.
            result.put(LinkedinApiRequest.USER_NAME, name.trim());

            Node url = person.getElementsByTagName("url").item(0);
            if (url != null) {
                Node urlVal = url.getFirstChild();

                if (urlVal != null) {
                    // The id comes from the "id" query parameter of the profile URL text; without
                    // one, USER_ID maps to null.
                    Map<String, String> urlMap = parseUrl(urlVal.getNodeValue());
                    result.put(LinkedinApiRequest.USER_ID, urlMap.get("id"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Encoding, parser and I/O failures are printed and leave the map empty, since each
            // arises before anything is put.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void saveData(Context ctx, String accessToken) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SETTING_LINKEDIN_ACCESS_TOKEN, accessToken);

        // commit writes synchronously and its boolean result is ignored.
        editor.commit();
    }

    public static String getAccessToken(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Returns null when no token has been saved.
        return settings.getString(SETTING_LINKEDIN_ACCESS_TOKEN, null);
    }

    /**
     * Removes only the four LinkedIn keys; other entries in the same preferences file are left.
     */
    public static void clearData(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Clear all data
        editor.remove(SETTING_LINKEDIN_ACCESS_TOKEN);
        editor.remove(SETTING_LINKEDIN_ID_TOKEN);
        editor.remove(SETTING_LINKEDIN_REFRESH_TOKEN);
        editor.remove(SETTING_LINKEDIN_EXPIRES_IN);
        editor.commit();
    }
}
