/*
 * Each public method turns its arguments into one part of a request. The header methods return a
 * fresh map per call, the JSON methods wrap their fields in a JSONObject and return its text, and
 * the two media methods share getRequestPostMedia to build a multipart entity. Only the header
 * methods use the stored Context, to look up the tenant id.
 */
package co.quadetor.app.utils;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the headers and bodies of the back-end requests sent by ApiService and the uploading
 * services. Bodies are JSON text; the media uploads are multipart entities.
 */
public class RequestBuilder {

    /**
     * Used only by getCommonHeader to read the tenant id.
     */
    private Context mContext;

    /** Text parts of the uploads are UTF-8, so captions in any language arrive intact. */
    private static final ContentType TEXT_UTF_8 = ContentType.create("text/plain",
            Charset.forName("UTF-8"));

    public RequestBuilder(Context context) {
        mContext = context;
    }

    /**
     * JSON in both directions, and the tenant the app is built for, so the server knows the
     * tenant even before sign-in.
     */
    public Map<String, String> getCommonHeader() {
        // A new map on each call, so getApiHeader can add a token without changing what other
        // callers get.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("X-Tenant-Id", Tools.getTenantId(mContext));
        return headers;
    }

    /**
     * Common headers plus the user's access token. A null token (not signed in yet, e.g. during
     * code verification) sends no token header.
     */
    public Map<String, String> getApiHeader(String accessToken) {
        Map<String, String> headers = getCommonHeader();
        if (accessToken != null) {
            // A token abc is sent as the header value "Token abc".
            headers.put("Authorization", "Token " + accessToken);
        }
        return headers;
    }

    /** The tenant lookup needs nothing beyond the common headers. */
    public Map<String, String> getTenantHeader() {
        return getCommonHeader();
    }

    /**
     * Sign-in or sign-up. provider is null for e-mail sign-in; oauthSecret is set by Twitter only.
     * Null values are left out of the JSON.
     */
    public String getRequestForAccessToken(String provider, String oauthId, String oauthToken,
            String oauthSecret, String deviceId, String name, String email, String photo,
            String timeZone) {
        JSONObject jRequest = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, which is how null arguments end up
            // missing from the JSON rather than sent as JSON null.
            jRequest.put("provider", provider);
            jRequest.put("provider_id", oauthId);
            jRequest.put("oauth_token", oauthToken);
            jRequest.put("oauth_secret", oauthSecret);
            jRequest.put("device_id", deviceId);
            jRequest.put("name", name);
            jRequest.put("email", email);
            jRequest.put("photo", photo);
            jRequest.put("time_zone", timeZone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRequest.toString();
    }

    public String getRequestComment(String text) {
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("comment", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRequest.toString();
    }

    /**
     * uid is shared by the actions of one multi-part post and null for a single action;
     * challengeId 0 means the post answers no challenge.
     */
    public String getRequestPostMessage(String message, String uid, int challengeId) {
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("type", "MessageAction");
            jRequest.put("message", message);
            // A null uid is dropped from the JSON, but challenge_id is always sent, as 0 when
            // there is no challenge.
            jRequest.put("uid", uid);
            jRequest.put("challenge_id", challengeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRequest.toString();
    }

    public String getRequestForSponsor(int sponsorId) {
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("sponsor_id", sponsorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRequest.toString();
    }

    /** The sponsors shown on screen, counted as one impression each. */
    public String getRequestForSponsors(ArrayList<Integer> sponsorIds) {
        JSONObject jRequest = new JSONObject();
        try {
            // The list becomes a JSON array in list order: ids 3 and 7 give {"sponsor_ids":[3,7]}.
            jRequest.put("sponsor_ids", new JSONArray(sponsorIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRequest.toString();
    }

    public String getRequestForVerifying(String otpKey) {
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("otp_key", otpKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRequest.toString();
    }

    /** The GCM registration id the server pushes to. */
    public String getRequestRegisterDevice(String regId) {
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("reg_id", regId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jRequest.toString();
    }

    /** Multipart body of a video post: the file in part "video" plus the post's fields. */
    public HttpEntity getRequestPostVideo(File file, String uid, Date createdAt, String message,
            int challengeId) {
        // Same set of fields as the photo post; only the file part name and the type differ.
        return getRequestPostMedia("video", "SproutVideoAction", file, uid, createdAt, message,
                challengeId);
    }

    /** Multipart body of a photo post: the file in part "photo" plus the post's fields. */
    public HttpEntity getRequestPostPhoto(File file, String uid, Date createdAt, String message,
            int challengeId) {
        return getRequestPostMedia("photo", "PhotoAction", file, uid, createdAt, message,
                challengeId);
    }

    /**
     * created_at is the time the post was made on the device (it may be sent much later from the
     * offline queue), in the JSON date pattern in UTC. Null text fields are left out.
     */
    private HttpEntity getRequestPostMedia(String filePart, String type, File file, String uid,
            Date createdAt, String message, int challengeId) {
        // Parts go into the body in the order they are added: the file first, then the text
        // fields.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // The file's own name is sent as the part's filename with a generic binary content type,
        // so the server gets no media type from this part.
        builder.addBinaryBody(filePart, file, ContentType.DEFAULT_BINARY, file.getName());
        builder.addTextBody("type", type, TEXT_UTF_8);
        if (uid != null) {
            builder.addTextBody("uid", uid, TEXT_UTF_8);
        }
        // created_at is always sent, unlike uid and message.
        builder.addTextBody("created_at", Tools.convertTimeToUTCString(createdAt), TEXT_UTF_8);
        if (message != null) {
            builder.addTextBody("message", message, TEXT_UTF_8);
        }
        // Multipart parts carry text, so the int becomes its decimal string, "0" when there is no
        // challenge.
        builder.addTextBody("challenge_id", String.valueOf(challengeId), TEXT_UTF_8);
        return builder.build();
    }
}
