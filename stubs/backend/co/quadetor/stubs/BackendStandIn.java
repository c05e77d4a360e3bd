/*
 * Answers the app's HTTP calls from in-memory state. handle() strips the port from the Host header
 * and passes any foreign host to ProviderStandIns. For the two served hosts it runs route() under
 * the single LOCK, so every read and change of the static maps happens one request at a time.
 * route() matches the path segments and the method, demands a valid token for everything past
 * sign-in, code checks, images, media and tenant lookup, and calls one handler per endpoint. Each
 * handler returns a Reply, which handle() either wraps in the envelope or sends as raw bytes.
 * start() loads the seed on first use and binds the servers; tests may call reset() between cases
 * and read back the same state through log(), lastCode(), tokenFor() and the sponsor and device
 * getters, all under the same lock.
 */
package co.quadetor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's back-end, https://api.sample-app.example (ApiService) and
 * https://media.upload-host.example (the uploading services), which cannot be had here. It holds
 * the tenant, users, events, menus, CMS trees, actions, comments, sponsors, shop items and beacon
 * promos in memory, loaded from stubs/backend/seed.json, and changes them as the app posts, likes,
 * comments, subscribes and deletes. Requests for any other host (the sign-in providers) go to
 * {@link ProviderStandIns}.
 *
 * Every reply is HTTP 200 with the envelope {"request":{"url","status","api_version"},"data":{..}};
 * the real status is request.status, which is what JsonParser reads. The user is the one whose
 * token (issued at sign-in) rides in the Authorization header; requests that need a user and
 * carry no valid token get 401.
 *
 * Listens on ports 80 (http) and 443 (https, key pair target/stub-keystore.jks) of the loopback
 * address that the JVM property jdk.net.hosts.file=stubs/hosts gives the host names.
 */
public final class BackendStandIn {

    private static final String API_HOST = "api.sample-app.example";
    private static final String MEDIA_HOST = "media.upload-host.example";
    private static final File SEED = new File("stubs/backend/seed.json");
    private static final File KEYSTORE = new File("target/stub-keystore.jks");

    /**
     * Robolectric may load this class once per sandbox class loader in one JVM; the running
     * servers are kept in the system properties so that a newer copy stops the older one before
     * binding the ports.
     */
    private static final String KEY_HTTP = "co.quadetor.stubs.http";
    private static final String KEY_HTTPS = "co.quadetor.stubs.https";

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss Z";
    private static final int EVENTS_PER_PAGE = 10;
    /** near_location matches events within this distance. */
    private static final double NEAR_KM = 50;
    private static final long OTP_LIFETIME_MS = 15 * 60 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();

    private static HttpServer sHttp;
    private static HttpServer sHttps;

    // The data, reloaded by reset().
    private static JSONObject sTenant;
    private static JSONObject sMenus;
    private static JSONObject sCmsTrees;
    private static final Map<Integer, JSONObject> sUsers = new LinkedHashMap<>();
    private static final Map<Integer, JSONObject> sAuthorizations = new LinkedHashMap<>();
    private static final Map<String, Integer> sTokens = new HashMap<>();
    private static final Map<Integer, JSONObject> sEvents = new LinkedHashMap<>();
    private static final Map<Integer, Set<Integer>> sSubscribers = new HashMap<>();
    private static final Map<Integer, JSONObject> sActions = new LinkedHashMap<>();
    private static final Map<Integer, Set<Integer>> sLikes = new HashMap<>();
    private static final Map<Integer, JSONObject> sComments = new LinkedHashMap<>();
    private static final List<JSONObject> sSponsors = new ArrayList<>();
    private static final List<JSONObject> sShopItems = new ArrayList<>();
    private static final List<JSONObject> sBeacons = new ArrayList<>();
    private static final Map<Integer, Integer> sSponsorShows = new HashMap<>();
    private static final Map<Integer, Integer> sSponsorClicks = new HashMap<>();
    private static final Map<Integer, String> sDeviceRegIds = new HashMap<>();
    /** When each user last read each event's timeline, key "user:event"; for unread counts. */
    private static final Map<String, Long> sLastSeen = new HashMap<>();
    private static final Map<String, byte[]> sMedia = new HashMap<>();
    private static final Map<String, String> sMediaTypes = new HashMap<>();
    private static final List<String> sLog = new ArrayList<>();
    private static int sNextUserId;
    private static int sNextAuthorizationId;
    private static int sNextActionId;
    private static int sNextCommentId;

    private BackendStandIn() {
    }

    // ---------------------------------------------------------------------------------------------
    // Life cycle and hooks for tests

    /** Starts the servers if this copy of the class is not already serving; loads the seed once. */
    public static synchronized void start() {
        if (sHttp != null && System.getProperties().get(KEY_HTTP) == sHttp) {
            return;
        }
        stopRegistered(KEY_HTTP);
        stopRegistered(KEY_HTTPS);
        if (sTenant == null) {
            reset();
        }
        System.setProperty("java.awt.headless", "true");
        try {
            InetAddress loopback = InetAddress.getByName(API_HOST);
            sHttp = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            sHttp.createContext("/", ex -> handle(ex, "http"));
            sHttp.setExecutor(Executors.newCachedThreadPool(daemonThreads()));
            sHttp.start();
            System.getProperties().put(KEY_HTTP, sHttp);

            if (KEYSTORE.exists()) {
                sHttps = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                ((HttpsServer) sHttps).setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                sHttps.createContext("/", ex -> handle(ex, "https"));
                sHttps.setExecutor(Executors.newCachedThreadPool(daemonThreads()));
                sHttps.start();
                System.getProperties().put(KEY_HTTPS, sHttps);
            } else {
                System.out.println("[stand-in] no " + KEYSTORE + ": https is not served");
            }
        } catch (Exception e) {
            throw new IllegalStateException("back-end stand-in could not start", e);
        }
    }

    /** Stops this copy's servers. */
    public static synchronized void stop() {
        for (HttpServer server : new HttpServer[] {sHttp, sHttps}) {
            if (server != null) {
                server.stop(0);
            }
        }
        if (System.getProperties().get(KEY_HTTP) == sHttp) {
            System.getProperties().remove(KEY_HTTP);
        }
        if (System.getProperties().get(KEY_HTTPS) == sHttps) {
            System.getProperties().remove(KEY_HTTPS);
        }
        sHttp = null;
        sHttps = null;
    }

    /** Drops everything the app changed (and the log) and reloads stubs/backend/seed.json. */
    public static void reset() {
        synchronized (LOCK) {
            try {
                load(new JSONObject(new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read " + SEED.getAbsolutePath(), e);
            }
        }
    }

    /** What the stand-in did, oldest first: one line per request, plus sign-in codes and changes. */
    public static List<String> log() {
        synchronized (LOCK) {
            return new ArrayList<>(sLog);
        }
    }

    /** The last one-time code sent to email (log line "otp <email> <code>"), or null. */
    public static String lastCode(String email) {
        String prefix = "otp " + email.trim().toLowerCase(Locale.US) + " ";
        List<String> lines = log();
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith(prefix)) {
                return lines.get(i).substring(prefix.length());
            }
        }
        return null;
    }

    /** Signs in the user with this e-mail as a verified code would, and returns the new token. */
    public static String tokenFor(String email) {
        synchronized (LOCK) {
            JSONObject user = userByEmail(email);
            return user == null ? null : issueToken(user.optInt("id"));
        }
    }

    /** Impressions counted for a sponsor (POST sponsor_shows). */
    public static int sponsorShows(int sponsorId) {
        synchronized (LOCK) {
            Integer count = sSponsorShows.get(sponsorId);
            return count == null ? 0 : count;
        }
    }

    /** Clicks counted for a sponsor (POST sponsor_clicks). */
    public static int sponsorClicks(int sponsorId) {
        synchronized (LOCK) {
            Integer count = sSponsorClicks.get(sponsorId);
            return count == null ? 0 : count;
        }
    }

    /** The push registration id the user with this e-mail sent last (PUT users/profile/device). */
    public static String deviceRegId(String email) {
        synchronized (LOCK) {
            JSONObject user = userByEmail(email);
            return user == null ? null : sDeviceRegIds.get(user.optInt("id"));
        }
    }

    private static void stopRegistered(String key) {
        Object running = System.getProperties().get(key);
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        System.getProperties().remove(key);
    }

    private static java.util.concurrent.ThreadFactory daemonThreads() {
        return runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        };
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void load(JSONObject seed) throws JSONException {
        sTenant = seed.getJSONObject("tenant");
        sMenus = seed.getJSONObject("menus");
        sCmsTrees = seed.getJSONObject("cms_items");
        sUsers.clear();
        sAuthorizations.clear();
        sTokens.clear();
        sEvents.clear();
        sSubscribers.clear();
        sActions.clear();
        sLikes.clear();
        sComments.clear();
        sSponsors.clear();
        sShopItems.clear();
        sBeacons.clear();
        sSponsorShows.clear();
        sSponsorClicks.clear();
        sDeviceRegIds.clear();
        sLastSeen.clear();
        sMedia.clear();
        sMediaTypes.clear();
        sLog.clear();
        for (JSONObject user : objects(seed.getJSONArray("users"))) {
            sUsers.put(user.getInt("id"), user);
        }
        for (JSONObject authorization : objects(seed.getJSONArray("authorizations"))) {
            authorization.put("otp_confirmed", true);
            sAuthorizations.put(authorization.getInt("id"), authorization);
        }
        for (JSONObject event : objects(seed.getJSONArray("events"))) {
            Set<Integer> subscribers = new HashSet<>();
            JSONArray ids = (JSONArray) event.remove("subscribers");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                subscribers.add(ids.getInt(i));
            }
            sSubscribers.put(event.getInt("id"), subscribers);
            sEvents.put(event.getInt("id"), event);
        }
        for (JSONObject action : objects(seed.getJSONArray("actions"))) {
            Set<Integer> likes = new HashSet<>();
            JSONArray ids = (JSONArray) action.remove("likes");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                likes.add(ids.getInt(i));
            }
            sLikes.put(action.getInt("id"), likes);
            sActions.put(action.getInt("id"), action);
        }
        for (JSONObject comment : objects(seed.getJSONArray("comments"))) {
            sComments.put(comment.getInt("id"), comment);
        }
        sSponsors.addAll(objects(seed.getJSONArray("sponsors")));
        sShopItems.addAll(objects(seed.getJSONArray("shop_items")));
        sBeacons.addAll(objects(seed.getJSONArray("beacons")));
        sNextUserId = Collections.max(sUsers.keySet()) + 1;
        sNextAuthorizationId = sAuthorizations.isEmpty() ? 1
                : Collections.max(sAuthorizations.keySet()) + 1;
        sNextActionId = Collections.max(sActions.keySet()) + 1;
        sNextCommentId = sComments.isEmpty() ? 1 : Collections.max(sComments.keySet()) + 1;
    }

    // ---------------------------------------------------------------------------------------------
    // Dispatch

    /** What goes back: a status and data for the envelope, or raw bytes (images, media). */
    private static final class Reply {
        final int status;
        final JSONObject data;
        final byte[] bytes;
        final String contentType;

        Reply(int status, JSONObject data) {
            this.status = status;
            this.data = data;
            this.bytes = null;
            this.contentType = "application/json; charset=utf-8";
        }

        Reply(byte[] bytes, String contentType) {
            this.status = bytes == null ? 404 : 200;
            this.data = null;
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private static void handle(HttpExchange ex, String scheme) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"))
                .replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
        if (!host.equals(API_HOST) && !host.equals(MEDIA_HOST)) {
            ProviderStandIns.handle(ex);
            return;
        }
        try {
            StandInRequest request = new StandInRequest(ex, scheme);
            Reply reply;
            synchronized (LOCK) {
                try {
                    reply = route(request);
                } catch (JSONException | RuntimeException e) {
                    e.printStackTrace();
                    reply = new Reply(500, errors("base", String.valueOf(e)));
                }
                log(request.method + " " + request.url + " -> " + reply.status);
            }
            byte[] body;
            int httpStatus = 200;
            if (reply.data != null) {
                JSONObject envelope = obj("request", obj("url", request.url, "status", reply.status,
                        "api_version", "1"), "data", reply.data);
                body = envelope.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                // Files are plain HTTP: the app's image loader reads the HTTP status.
                body = reply.bytes == null ? new byte[0] : reply.bytes;
                httpStatus = reply.status;
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(httpStatus, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static Reply route(StandInRequest r) throws JSONException {
        String first = r.segment(0);
        int n = r.segments.length;
        if (first == null) {
            return notFound();
        }
        if (first.equals("images") && n == 2 && r.method.equals("GET")) {
            return new Reply(placeholder(r.segment(1)), "image/png");
        }
        if (first.equals("media") && n == 2 && r.method.equals("GET")) {
            return new Reply(sMedia.get(r.segment(1)), sMediaTypes.getOrDefault(r.segment(1), "text/plain"));
        }
        if (first.equals("users") && n == 1 && r.method.equals("POST")) {
            return signIn(r);
        }
        if (first.equals("authorizations") && n == 3 && "verify".equals(r.segment(2))
                && r.method.equals("POST")) {
            return verify(r, toInt(r.segment(1)));
        }
        if (first.equals("tenants") && n == 2 && r.method.equals("GET")) {
            return tenant(r.segment(1));
        }

        // Everything below is for a signed-in user.
        Integer me = r.token == null ? null : sTokens.get(r.token);
        if (me == null) {
            return new Reply(401, errors("token", "is invalid"));
        }
        if (first.equals("users") && n == 3 && "profile".equals(r.segment(1))
                && "device".equals(r.segment(2)) && r.method.equals("PUT")) {
            return registerDevice(r, me);
        }
        if (first.equals("ibeacon_promo") && n == 1 && r.method.equals("GET")) {
            return beacon(r);
        }
        if (first.equals("actions") && n == 3 && "comments".equals(r.segment(2))) {
            JSONObject action = sActions.get(toInt(r.segment(1)));
            if (action == null) {
                return notFound();
            }
            return r.method.equals("POST") ? postComment(r, action, me) : comments(action, me);
        }
        if (!first.equals("events")) {
            return notFound();
        }
        if (n == 1 && r.method.equals("GET")) {
            return events(r, me);
        }
        JSONObject event = sEvents.get(toInt(r.segment(1)));
        if (event == null) {
            return notFound();
        }
        int eventId = event.getInt("id");
        String what = r.segment(2);
        if (n == 2) {
            return new Reply(200, obj("event", eventJson(event, me)));
        }
        if (n == 3) {
            switch (what) {
                case "menu_list":
                    JSONArray menu = sMenus.optJSONArray(String.valueOf(eventId));
                    return new Reply(200, obj("menu_items", menu == null ? new JSONArray() : menu));
                case "cms_items":
                    return new Reply(200, obj("cms_items", cmsTree(eventId)));
                case "subscribe":
                case "unsubscribe":
                    return subscribe(event, me, what.equals("subscribe"));
                case "actions":
                    return r.method.equals("POST") ? postAction(r, eventId, me) : actions(r, eventId, me);
                case "sponsors":
                    return sponsors(eventId);
                case "sponsor_shows":
                    return sponsorShows(r, eventId, me);
                case "sponsor_clicks":
                    return sponsorClick(r, eventId, me);
                case "shop_items":
                    return shopItems(eventId);
                default:
                    return notFound();
            }
        }
        if (n == 4 && what.equals("cms_items")) {
            JSONObject item = findCmsItem(cmsTree(eventId), toInt(r.segment(3)));
            return item == null ? notFound() : new Reply(200, obj("cms_item", item));
        }
        if (n == 4 && what.equals("shop_items")) {
            JSONObject item = shopItem(eventId, toInt(r.segment(3)));
            return item == null ? notFound() : new Reply(200, obj("shop_item", shopItemJson(item)));
        }
        if (what.equals("actions")) {
            JSONObject action = sActions.get(toInt(r.segment(3)));
            if (action == null || action.getInt("event_id") != eventId) {
                return notFound();
            }
            if (n == 4 && r.method.equals("DELETE")) {
                return deleteAction(action, me);
            }
            if (n == 4) {
                return new Reply(200, obj("action", actionJson(action, me)));
            }
            if (n == 5 && r.method.equals("PUT")
                    && (r.segment(4).equals("like") || r.segment(4).equals("unlike"))) {
                return like(action, me, r.segment(4).equals("like"));
            }
        }
        return notFound();
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-in

    /**
     * E-mail sign-in (no provider): a known user, or a new one who gave a name, gets a one-time
     * code (written to the log) and no token; a new e-mail without a name gets field errors, so
     * the app opens its sign-up form. A social provider's id signs in at once with a token; a
     * new user needs a name and an e-mail (Twitter, Instagram and LinkedIn send none), else field
     * errors again. Errors come with status 200 and the sign-in fields echoed back.
     */
    private static Reply signIn(StandInRequest r) throws JSONException {
        String provider = r.field("provider");
        String providerId = r.field("provider_id");
        String name = r.field("name");
        String email = r.field("email") == null ? null : r.field("email").trim().toLowerCase(Locale.US);

        JSONObject authorization = obj("provider", provider, "provider_id", providerId,
                "device_id", r.field("device_id"), "oauth_token", r.field("oauth_token"),
                "oauth_secret", r.field("oauth_secret"));
        JSONObject fieldErrors = new JSONObject();
        JSONObject user;

        if (provider == null) {
            if (email == null) {
                fieldErrors.put("email", new JSONArray().put("can't be blank"));
                return signInErrors(name, email, authorization, fieldErrors);
            }
            user = userByEmail(email);
            if (user == null) {
                if (name == null) {
                    fieldErrors.put("name", new JSONArray().put("can't be blank"));
                    return signInErrors(name, email, authorization, fieldErrors);
                }
                user = createUser(name, email, r);
            }
            authorization = newAuthorization(user.getInt("id"), authorization, false);
            String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            authorization.put("otp_key", code);
            authorization.put("otp_key_expires_ms", System.currentTimeMillis() + OTP_LIFETIME_MS);
            log("otp " + email + " " + code);
            return new Reply(200, obj("token", JSONObject.NULL, "user", userJson(user),
                    "auth", authorizationJson(authorization, r)));
        }

        if (providerId == null) {
            fieldErrors.put("provider_id", new JSONArray().put("can't be blank"));
            return signInErrors(name, email, authorization, fieldErrors);
        }
        JSONObject link = null;
        for (JSONObject candidate : sAuthorizations.values()) {
            if (provider.equals(candidate.optString("provider"))
                    && providerId.equals(candidate.optString("provider_id"))) {
                link = candidate;
            }
        }
        if (link != null) {
            user = sUsers.get(link.getInt("user_id"));
            link.put("oauth_token", r.field("oauth_token"));
            link.put("oauth_secret", r.field("oauth_secret"));
            link.put("device_id", r.field("device_id"));
        } else {
            user = email == null ? null : userByEmail(email);
            if (user == null) {
                if (name == null) {
                    fieldErrors.put("name", new JSONArray().put("can't be blank"));
                }
                if (email == null) {
                    fieldErrors.put("email", new JSONArray().put("can't be blank"));
                }
                if (fieldErrors.length() > 0) {
                    return signInErrors(name, email, authorization, fieldErrors);
                }
                user = createUser(name, email, r);
            }
            link = newAuthorization(user.getInt("id"), authorization, true);
        }
        String token = issueToken(user.getInt("id"));
        log("sign-in " + user.optString("email") + " via " + provider);
        return new Reply(200, obj("token", token, "user", userJson(user),
                "auth", authorizationJson(link, r)));
    }

    private static Reply signInErrors(String name, String email, JSONObject authorization,
            JSONObject fieldErrors) throws JSONException {
        JSONObject user = obj("name", name, "email", email, "errors", fieldErrors);
        authorization.put("otp_confirmed", false);
        return new Reply(200, obj("token", JSONObject.NULL, "user", user, "auth", authorization));
    }

    /** POST authorizations/{id}/verify: the right, unexpired code gives a token; it works once. */
    private static Reply verify(StandInRequest r, int authorizationId) throws JSONException {
        JSONObject authorization = sAuthorizations.get(authorizationId);
        if (authorization == null) {
            return notFound();
        }
        JSONObject user = sUsers.get(authorization.getInt("user_id"));
        String code = authorization.optString("otp_key", null);
        boolean expired = authorization.optLong("otp_key_expires_ms") < System.currentTimeMillis();
        if (code == null || !code.equals(r.field("otp_key")) || expired) {
            JSONObject auth = authorizationJson(authorization, r);
            auth.put("errors", obj("otp_key", new JSONArray().put(
                    code != null && expired ? "has expired" : "is invalid")));
            return new Reply(200, obj("token", JSONObject.NULL, "user", userJson(user), "auth", auth));
        }
        authorization.remove("otp_key");
        authorization.put("otp_confirmed", true);
        String token = issueToken(user.getInt("id"));
        log("verified " + user.optString("email"));
        return new Reply(200, obj("token", token, "user", userJson(user),
                "auth", authorizationJson(authorization, r)));
    }

    private static JSONObject createUser(String name, String email, StandInRequest r) throws JSONException {
        int id = sNextUserId++;
        JSONObject user = obj("id", id, "name", name, "email", email, "photo", r.field("photo"),
                "time_zone", r.field("time_zone"));
        sUsers.put(id, user);
        log("user " + id + " " + email + " created");
        return user;
    }

    private static JSONObject newAuthorization(int userId, JSONObject fields, boolean confirmed)
            throws JSONException {
        int id = sNextAuthorizationId++;
        JSONObject authorization = new JSONObject(fields.toString());
        authorization.put("id", id);
        authorization.put("user_id", userId);
        authorization.put("otp_confirmed", confirmed);
        sAuthorizations.put(id, authorization);
        return authorization;
    }

    private static String issueToken(int userId) {
        String token = randomHex(20);
        sTokens.put(token, userId);
        return token;
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder text = new StringBuilder();
        for (byte b : random) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    /** The tenant comes from the X-Tenant-Id header the app sends, else it is this tenant. */
    private static JSONObject authorizationJson(JSONObject authorization, StandInRequest r)
            throws JSONException {
        JSONObject json = obj("id", authorization.getInt("id"),
                "provider", authorization.opt("provider"),
                "provider_id", authorization.opt("provider_id"),
                "device_id", authorization.opt("device_id"),
                "tenant_id", r.tenantId != null ? toInt(r.tenantId) : sTenant.optInt("id"),
                "oauth_token", authorization.opt("oauth_token"),
                "oauth_secret", authorization.opt("oauth_secret"),
                "otp_confirmed", authorization.optBoolean("otp_confirmed"));
        if (authorization.has("otp_key_expires_ms")) {
            json.put("otp_key_expires", formatDate(authorization.getLong("otp_key_expires_ms")));
        }
        return json;
    }

    private static Reply registerDevice(StandInRequest r, int me) throws JSONException {
        String regId = r.field("reg_id");
        if (regId == null) {
            return new Reply(422, errors("reg_id", "can't be blank"));
        }
        sDeviceRegIds.put(me, regId);
        log("device " + sUsers.get(me).optString("email") + " " + regId);
        return new Reply(200, new JSONObject());
    }

    private static Reply tenant(String id) throws JSONException {
        if (!String.valueOf(sTenant.optInt("id")).equals(id)) {
            return notFound();
        }
        return new Reply(200, obj("tenant", sTenant));
    }

    // ---------------------------------------------------------------------------------------------
    // Events

    /**
     * GET events: 10 a page, by start time; start_at_gt=yyyy/MM/dd keeps events starting on or
     * after that day, end_at_lt=yyyy/MM/dd those ending on or before it (days in UTC);
     * near_location=[lng,lat] those within NEAR_KM. current_event is the event under way now.
     */
    private static Reply events(StandInRequest r, int me) throws JSONException {
        int page = Math.max(1, toInt(r.query.get("page")));
        long from = dayStart(r.query.get("start_at_gt"));
        long to = dayStart(r.query.get("end_at_lt"));
        double[] near = lngLat(r.query.get("near_location"));

        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject event : sortedEvents()) {
            long start = parseDate(event.getString("start_at"));
            long end = parseDate(event.getString("end_at"));
            if (from != Long.MIN_VALUE && start < from) {
                continue;
            }
            if (to != Long.MIN_VALUE && end >= to + 24 * 3600 * 1000L) {
                continue;
            }
            if (near != null && distanceKm(near[1], near[0], event.optDouble("latitude"),
                    event.optDouble("longitude")) > NEAR_KM) {
                continue;
            }
            matching.add(event);
        }
        int totalPages = (matching.size() + EVENTS_PER_PAGE - 1) / EVENTS_PER_PAGE;
        JSONArray list = new JSONArray();
        int end = Math.min(matching.size(), page * EVENTS_PER_PAGE);
        for (int i = (page - 1) * EVENTS_PER_PAGE; i < end; i++) {
            list.put(obj("event", eventJson(matching.get(i), me)));
        }
        JSONObject data = obj("events", list, "pagination", obj("total_pages", totalPages,
                "current_page", page, "next_page", page < totalPages ? String.valueOf(page + 1) : null));
        JSONObject current = null;
        long now = System.currentTimeMillis();
        for (JSONObject event : sortedEvents()) {
            if (parseDate(event.getString("start_at")) <= now
                    && now <= parseDate(event.getString("end_at"))) {
                current = event;
            }
        }
        if (current != null) {
            data.put("current_event", obj("event", eventJson(current, me)));
        }
        return new Reply(200, data);
    }

    private static List<JSONObject> sortedEvents() {
        List<JSONObject> events = new ArrayList<>(sEvents.values());
        events.sort((a, b) -> {
            int byStart = Long.compare(parseDate(a.optString("start_at")),
                    parseDate(b.optString("start_at")));
            return byStart != 0 ? byStart : Integer.compare(a.optInt("id"), b.optInt("id"));
        });
        return events;
    }

    /**
     * The event as the app reads it, with the counts and the subscription of user me, and its
     * time_range against the current date: "past" once it has ended, "today" while it is on today
     * (days in UTC), "future" before.
     */
    private static JSONObject eventJson(JSONObject event, int me) throws JSONException {
        int eventId = event.getInt("id");
        JSONObject json = new JSONObject(event.toString());
        long now = System.currentTimeMillis();
        long tomorrow = dayStart(dateFormat("yyyy/MM/dd").format(new Date(now))) + 24 * 3600 * 1000L;
        json.put("time_range", parseDate(event.getString("end_at")) < now ? "past"
                : parseDate(event.getString("start_at")) < tomorrow ? "today" : "future");
        json.remove("owner_id");
        json.put("owner", ownerJson(event.getInt("owner_id")));
        Set<Integer> subscribers = sSubscribers.get(eventId);
        json.put("subscribed", subscribers.contains(me));
        json.put("members_quantity", event.optInt("members_quantity") + subscribers.size());
        int actions = 0;
        int challenges = 0;
        int prizes = 0;
        int unread = 0;
        Long seen = sLastSeen.get(me + ":" + eventId);
        for (JSONObject action : sActions.values()) {
            if (action.getInt("event_id") != eventId || action.optInt("parent_id") != 0) {
                continue;
            }
            actions++;
            if ("ChallengeAction".equals(action.optString("type"))) {
                challenges++;
                if (action.has("prize_title")) {
                    prizes++;
                }
            }
            if (action.getInt("user_id") != me
                    && (seen == null || parseDate(action.getString("created_at")) > seen)) {
                unread++;
            }
        }
        json.put("actions_count", actions);
        json.put("challenges_count", challenges);
        json.put("challenges_prize_count", prizes);
        json.put("unreaded_actions_count", unread);
        return json;
    }

    private static Reply subscribe(JSONObject event, int me, boolean subscribe) throws JSONException {
        Set<Integer> subscribers = sSubscribers.get(event.getInt("id"));
        if (subscribe) {
            subscribers.add(me);
        } else {
            subscribers.remove(me);
        }
        log((subscribe ? "subscribe " : "unsubscribe ") + sUsers.get(me).optString("email")
                + " event " + event.getInt("id"));
        return new Reply(200, obj("subscribed", subscribers.contains(me)));
    }

    private static JSONArray cmsTree(int eventId) {
        JSONArray tree = sCmsTrees.optJSONArray(String.valueOf(eventId));
        return tree == null ? new JSONArray() : tree;
    }

    private static JSONObject findCmsItem(JSONArray items, int id) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item.optInt("id") == id) {
                return item;
            }
            JSONArray subitems = item.optJSONArray("subitems");
            JSONObject found = subitems == null ? null : findCmsItem(subitems, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Actions

    /**
     * GET events/{e}/actions: top-level actions created at or before the date cursor, newest
     * first, at most limit; official=true keeps the official ones, challenge=true the challenges
     * and the answers to them.
     */
    private static Reply actions(StandInRequest r, int eventId, int me) throws JSONException {
        long cursor = r.query.get("date") == null ? System.currentTimeMillis()
                : parseDate(r.query.get("date"));
        int limit = toInt(r.query.get("limit")) > 0 ? toInt(r.query.get("limit")) : 20;
        boolean official = "true".equals(r.query.get("official"));
        boolean challenge = "true".equals(r.query.get("challenge"));
        List<JSONObject> matching = new ArrayList<>();
        for (JSONObject action : sActions.values()) {
            if (action.getInt("event_id") != eventId || action.optInt("parent_id") != 0
                    || parseDate(action.getString("created_at")) > cursor
                    || (official && !action.optBoolean("official"))
                    || (challenge && !isChallenge(action))) {
                continue;
            }
            matching.add(action);
        }
        matching.sort((a, b) -> {
            int byDate = Long.compare(parseDate(b.optString("created_at")),
                    parseDate(a.optString("created_at")));
            return byDate != 0 ? byDate : Integer.compare(b.optInt("id"), a.optInt("id"));
        });
        JSONArray list = new JSONArray();
        for (JSONObject action : matching.subList(0, Math.min(limit, matching.size()))) {
            list.put(obj("action", actionJson(action, me)));
        }
        sLastSeen.put(me + ":" + eventId, System.currentTimeMillis());
        return new Reply(200, obj("actions", list));
    }

    private static boolean isChallenge(JSONObject action) {
        return "ChallengeAction".equals(action.optString("type")) || action.optInt("challenge_id") != 0;
    }

    /**
     * The action as the app reads it: its event (id), user, counts, the like of user me,
     * deletion_flag for me's own posts, and the children of a MultiAction.
     */
    private static JSONObject actionJson(JSONObject action, int me) throws JSONException {
        int id = action.getInt("id");
        JSONObject json = new JSONObject(action.toString());
        for (String internal : new String[] {"event_id", "user_id", "official", "challenge_id", "uid"}) {
            json.remove(internal);
        }
        json.put("event", obj("id", action.getInt("event_id")));
        json.put("user", userJson(sUsers.get(action.getInt("user_id"))));
        Set<Integer> likes = sLikes.get(id);
        json.put("likes_count", likes.size());
        json.put("like_status", likes.contains(me));
        int comments = 0;
        for (JSONObject comment : sComments.values()) {
            if (comment.getInt("action_id") == id) {
                comments++;
            }
        }
        json.put("comments_count", comments);
        json.put("deletion_flag", action.getInt("user_id") == me);
        json.put("is_challenge_action", isChallenge(action));
        json.put("context", obj("is_challenge", isChallenge(action),
                "is_official", action.optBoolean("official")));
        if ("MultiAction".equals(action.optString("type"))) {
            JSONArray children = new JSONArray();
            for (JSONObject child : children(id)) {
                children.put(obj("action", actionJson(child, me)));
            }
            json.put("actions", children);
        }
        return json;
    }

    private static List<JSONObject> children(int parentId) {
        List<JSONObject> children = new ArrayList<>();
        for (JSONObject action : sActions.values()) {
            if (action.optInt("parent_id") == parentId) {
                children.add(action);
            }
        }
        return children;
    }

    /**
     * POST events/{e}/actions: a message (JSON) or a photo or video (multipart, file stored here
     * and served under /media/). Posts that share a uid are the parts of one post: they become the
     * children of one MultiAction. The reply is the new action.
     */
    private static Reply postAction(StandInRequest r, int eventId, int me) throws JSONException {
        StandInRequest.FilePart file = r.firstFile();
        String type = r.field("type");
        if (type == null) {
            type = file == null ? "MessageAction"
                    : file.contentType.startsWith("video/") || r.files.containsKey("video")
                    ? "SproutVideoAction" : "PhotoAction";
        }
        if (file == null && !type.equals("MessageAction")) {
            return new Reply(422, obj("action", errors("file", "can't be blank")));
        }
        if (type.equals("MessageAction") && r.field("message") == null) {
            return new Reply(422, obj("action", errors("message", "can't be blank")));
        }
        long createdAt = r.field("created_at") == null ? System.currentTimeMillis() : parseDate(r.field("created_at"));
        int id = sNextActionId++;
        JSONObject action = obj("id", id, "event_id", eventId, "user_id", me, "type", type,
                "created_at", formatDate(createdAt), "updated_at", formatDate(System.currentTimeMillis()),
                "parent_id", 0, "official", false, "challenge_id", r.intField("challenge_id"),
                "message", r.field("message"));
        if (file != null) {
            String name = "action-" + id + "-" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            sMedia.put(name, file.bytes);
            // The app sends files as octet-stream; the name tells the type for serving them back.
            String guessed = java.net.URLConnection.guessContentTypeFromName(name);
            sMediaTypes.put(name, file.contentType.startsWith("application/octet-stream") && guessed != null
                    ? guessed : file.contentType);
            String url = "https://" + MEDIA_HOST + "/media/" + name;
            if (type.equals("SproutVideoAction")) {
                action.put("video", obj("title", r.field("message") == null ? file.fileName : r.field("message"),
                        "description", r.field("message"), "state", "deployed",
                        "sproutvideo_id", "sv" + id, "security_token", randomHex(8),
                        "poster_frame_url", "http://" + API_HOST + "/images/video-" + id + "-poster-640x360.png",
                        "width", 640, "height", 360, "duration", 0.0,
                        "embed_code", "<iframe src='" + url + "' width='640' height='360'></iframe>",
                        "sd_video_url", url, "hd_video_url", url));
            } else {
                int[] size = imageSize(file.bytes);
                JSONObject original = obj("url", url, "width", size[0], "height", size[1]);
                action.put("photo", obj("original", original, "small", original, "big", original));
            }
        }
        String uid = r.field("uid");
        if (uid != null) {
            JSONObject parent = null;
            for (JSONObject candidate : sActions.values()) {
                if ("MultiAction".equals(candidate.optString("type")) && uid.equals(candidate.optString("uid"))
                        && candidate.getInt("event_id") == eventId && candidate.getInt("user_id") == me) {
                    parent = candidate;
                }
            }
            if (parent == null) {
                int parentId = sNextActionId++;
                parent = obj("id", parentId, "event_id", eventId, "user_id", me, "type", "MultiAction",
                        "created_at", formatDate(createdAt), "updated_at", formatDate(createdAt),
                        "parent_id", 0, "official", false, "challenge_id", 0, "uid", uid);
                sActions.put(parentId, parent);
                sLikes.put(parentId, new HashSet<>());
            }
            action.put("parent_id", parent.getInt("id"));
            action.put("uid", uid);
        }
        sActions.put(id, action);
        sLikes.put(id, new HashSet<>());
        log("post " + id + " " + type + " by " + sUsers.get(me).optString("email") + " in event " + eventId
                + (action.optInt("parent_id") != 0 ? " part of " + action.getInt("parent_id") : ""));
        return new Reply(200, obj("action", actionJson(action, me)));
    }

    /** DELETE events/{e}/actions/{a}: own posts only; a MultiAction left empty goes too. */
    private static Reply deleteAction(JSONObject action, int me) throws JSONException {
        int id = action.getInt("id");
        if (action.getInt("user_id") != me) {
            return new Reply(403, errors("base", "you can delete only your own posts"));
        }
        List<Integer> removed = new ArrayList<>();
        removed.add(id);
        for (JSONObject child : children(id)) {
            removed.add(child.getInt("id"));
        }
        for (int removedId : removed) {
            sActions.remove(removedId);
            sLikes.remove(removedId);
            sComments.values().removeIf(comment -> comment.optInt("action_id") == removedId);
        }
        int parentId = action.optInt("parent_id");
        if (parentId != 0 && children(parentId).isEmpty()) {
            sActions.remove(parentId);
            sLikes.remove(parentId);
        }
        log("delete " + id + " by " + sUsers.get(me).optString("email"));
        return new Reply(200, new JSONObject());
    }

    private static Reply like(JSONObject action, int me, boolean like) throws JSONException {
        Set<Integer> likes = sLikes.get(action.getInt("id"));
        if (like) {
            likes.add(me);
        } else {
            likes.remove(me);
        }
        log((like ? "like " : "unlike ") + action.getInt("id") + " by " + sUsers.get(me).optString("email"));
        return new Reply(200, obj("action", actionJson(action, me)));
    }

    private static Reply comments(JSONObject action, int me) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject comment : sComments.values()) {
            if (comment.getInt("action_id") == action.getInt("id")) {
                list.add(comment);
            }
        }
        list.sort((a, b) -> Long.compare(parseDate(a.optString("created_at")), parseDate(b.optString("created_at"))));
        JSONArray array = new JSONArray();
        for (JSONObject comment : list) {
            array.put(obj("comment", commentJson(comment, me)));
        }
        return new Reply(200, obj("comments", array));
    }

    private static Reply postComment(StandInRequest r, JSONObject action, int me) throws JSONException {
        String text = r.field("comment");
        if (text == null || text.trim().isEmpty()) {
            return new Reply(422, obj("comment", obj("errors", obj("comment", new JSONArray().put("can't be blank")))));
        }
        int id = sNextCommentId++;
        JSONObject comment = obj("id", id, "action_id", action.getInt("id"), "user_id", me,
                "comment", text, "created_at", formatDate(System.currentTimeMillis()));
        sComments.put(id, comment);
        log("comment " + id + " on " + action.getInt("id") + " by " + sUsers.get(me).optString("email"));
        return new Reply(200, obj("comment", commentJson(comment, me)));
    }

    private static JSONObject commentJson(JSONObject comment, int me) throws JSONException {
        boolean own = comment.getInt("user_id") == me;
        return obj("id", comment.getInt("id"), "action_id", comment.getInt("action_id"),
                "created_at", comment.getString("created_at"),
                "updated_at", comment.optString("updated_at", comment.getString("created_at")),
                "comment", comment.getString("comment"), "user", userJson(sUsers.get(comment.getInt("user_id"))),
                "is_can_update", own, "is_can_delete", own);
    }

    // ---------------------------------------------------------------------------------------------
    // Sponsors, shop, beacons

    private static Reply sponsors(int eventId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject sponsor : sSponsors) {
            if (sponsor.getInt("event_id") == eventId) {
                JSONObject json = new JSONObject(sponsor.toString());
                json.remove("event_id");
                list.put(json);
            }
        }
        return new Reply(200, obj("sponsors", list));
    }

    /** POST sponsor_shows: one impression for each of the event's sponsors named in sponsor_ids. */
    private static Reply sponsorShows(StandInRequest r, int eventId, int me) {
        for (int sponsorId : r.intList("sponsor_ids")) {
            if (sponsor(eventId, sponsorId) != null) {
                sSponsorShows.merge(sponsorId, 1, Integer::sum);
                log("sponsor_show " + sponsorId + " by " + sUsers.get(me).optString("email"));
            }
        }
        return new Reply(200, new JSONObject());
    }

    private static Reply sponsorClick(StandInRequest r, int eventId, int me) throws JSONException {
        int sponsorId = r.intField("sponsor_id");
        if (sponsor(eventId, sponsorId) == null) {
            return notFound();
        }
        sSponsorClicks.merge(sponsorId, 1, Integer::sum);
        log("sponsor_click " + sponsorId + " by " + sUsers.get(me).optString("email"));
        return new Reply(200, new JSONObject());
    }

    private static JSONObject sponsor(int eventId, int sponsorId) {
        for (JSONObject sponsor : sSponsors) {
            if (sponsor.optInt("event_id") == eventId && sponsor.optInt("id") == sponsorId) {
                return sponsor;
            }
        }
        return null;
    }

    private static Reply shopItems(int eventId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject item : sShopItems) {
            if (item.getInt("event_id") == eventId) {
                list.put(shopItemJson(item));
            }
        }
        return new Reply(200, obj("shop_items", list));
    }

    private static JSONObject shopItem(int eventId, int id) {
        for (JSONObject item : sShopItems) {
            if (item.optInt("event_id") == eventId && item.optInt("id") == id) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject shopItemJson(JSONObject item) throws JSONException {
        JSONObject json = new JSONObject(item.toString());
        json.remove("event_id");
        return json;
    }

    /** GET ibeacon_promo: the promo of the beacon with that uuid (any case), major and minor. */
    private static Reply beacon(StandInRequest r) throws JSONException {
        String uuid = r.query.get("proximity_uuid");
        int major = toInt(r.query.get("major_number"));
        int minor = toInt(r.query.get("minor_number"));
        for (JSONObject beacon : sBeacons) {
            if (beacon.getString("proximity_uuid").equalsIgnoreCase(uuid)
                    && beacon.getInt("major_number") == major && beacon.getInt("minor_number") == minor) {
                return new Reply(200, obj("ibeacon", obj("name", beacon.getString("name"),
                        "ibeacons_enabled", beacon.getBoolean("ibeacons_enabled"),
                        "cms_article", beacon.getJSONObject("cms_article"))));
            }
        }
        return notFound();
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    private static JSONObject userByEmail(String email) {
        String wanted = email.trim().toLowerCase(Locale.US);
        for (JSONObject user : sUsers.values()) {
            if (wanted.equals(user.optString("email").toLowerCase(Locale.US))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject userJson(JSONObject user) throws JSONException {
        return obj("id", user.getInt("id"), "name", user.opt("name"), "email", user.opt("email"),
                "photo", user.opt("photo"));
    }

    private static JSONObject ownerJson(int userId) throws JSONException {
        JSONObject user = sUsers.get(userId);
        JSONObject owner = userJson(user);
        for (String key : new String[] {"last_checkin", "point_balance", "crosspost_to_fb", "links"}) {
            owner.put(key, user.opt(key));
        }
        return owner;
    }

    // ---------------------------------------------------------------------------------------------
    // Images

    private static final Pattern SIZED = Pattern.compile("(.+)-(\\d+)x(\\d+)\\.png");
    private static final Color[] PALETTE = {
            new Color(0xE53935), new Color(0x1E88E5), new Color(0x43A047), new Color(0xFB8C00),
            new Color(0x8E24AA), new Color(0x00ACC1), new Color(0x6D4C41), new Color(0x3949AB)};

    /**
     * A placeholder picture for /images/<name>-<w>x<h>.png: a pale background and one solid disc,
     * its colour picked by name, so the same picture has the same colour in every size.
     */
    private static byte[] placeholder(String fileName) {
        Matcher m = SIZED.matcher(fileName);
        String name = m.matches() ? m.group(1) : fileName;
        int width = m.matches() ? Math.min(2048, Integer.parseInt(m.group(2))) : 640;
        int height = m.matches() ? Math.min(2048, Integer.parseInt(m.group(3))) : 360;
        Color color = PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)];
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(245, 245, 245));
        g.fillRect(0, 0, width, height);
        g.setColor(color);
        int diameter = Math.min(width, height) * 3 / 5;
        g.fillOval((width - diameter) / 2, (height - diameter) / 2, diameter, diameter);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    /** Width and height of an uploaded picture; 0, 0 when it is not one ImageIO reads. */
    private static int[] imageSize(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image != null) {
                return new int[] {image.getWidth(), image.getHeight()};
            }
        } catch (IOException e) {
            // not a picture
        }
        return new int[] {0, 0};
    }

    // ---------------------------------------------------------------------------------------------
    // Small helpers

    private static void log(String line) {
        synchronized (LOCK) {
            sLog.add(line);
        }
        System.out.println("[stand-in] " + line);
    }

    private static Reply notFound() {
        return new Reply(404, errors("base", "not found"));
    }

    private static JSONObject errors(String field, String message) {
        return obj("errors", obj(field, new JSONArray().put(message)));
    }

    /** A JSON object from key, value pairs; a null value is written as JSON null. */
    private static JSONObject obj(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                json.put((String) keysAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static int toInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static SimpleDateFormat dateFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String formatDate(long millis) {
        return dateFormat(DATE_PATTERN).format(new Date(millis));
    }

    /** A date in the JSON pattern; now when the text is not one. */
    private static long parseDate(String text) {
        try {
            return dateFormat(DATE_PATTERN).parse(text.trim()).getTime();
        } catch (ParseException | RuntimeException e) {
            return System.currentTimeMillis();
        }
    }

    /** Start of the day yyyy/MM/dd in UTC, or Long.MIN_VALUE when absent or unreadable. */
    private static long dayStart(String text) {
        if (text == null) {
            return Long.MIN_VALUE;
        }
        try {
            return dateFormat("yyyy/MM/dd").parse(text.trim()).getTime();
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }

    /** "[lng,lat]" as {lng, lat}, or null. */
    private static double[] lngLat(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.replaceAll("[\\[\\]\\s]", "").split(",");
        try {
            return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
