/*
 * Keeps one lazily created instance holding one static Apache HttpClient, configured once with
 * timeouts, HTTP/1.1, UTF-8 and plain and TLS socket schemes. sendHttpRequest maps the method name
 * to a request object, copies the headers, attaches a string or multipart body, executes the
 * request and reads the whole reply as UTF-8 text. Failures are printed and become a null result,
 * so callers test for null before parsing. getInstance must run before sendHttpRequest because the
 * constructor is what creates the client.
 */
package co.quadetor.app.utils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends the requests of the API services (ApiService and the uploading services) and hands back
 * the reply text. One shared Apache client with a thread-safe connection manager, because every
 * service calls it from its own background thread.
 */
public class Http {

    private static Http instance = null;
    private static org.apache.http.client.HttpClient client = null;

    private static final String UTF_8 = "UTF-8";

    /**
     * Synchronized so two service threads starting together cannot both build a client.
     */
    public static synchronized Http getInstance() {
        if (instance == null)
            instance = new Http();

        return instance;
    }

    /**
     * Private, so the only client is the one built through getInstance.
     */
    private Http() {
        HttpParams params = new BasicHttpParams();

        // Connect timeout 30 s, read timeout 40 s of silence on the socket, as in the sign-in
        // clients.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 40000);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, UTF_8);
        // With expect-continue the client sends the headers first and waits for the server to
        // accept them before sending a large body such as an upload.
        HttpProtocolParams.setUseExpectContinue(params, true);

        // The API and media hosts are both https on 443.
        SchemeRegistry schreg = new SchemeRegistry();
        schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe manager pools connections, so concurrent calls from several services
        // each lease their own connection instead of sharing one.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schreg);

        client = new DefaultHttpClient(conMgr, params);
    }

    /**
     * Sends one request and returns the reply body as text, whatever the HTTP status (the server
     * puts its own status in the body). Returns null when the url is malformed or the connection
     * fails.
     *
     * @param method          "GET", "POST", "PUT" or "DELETE"
     * @param headers         headers from RequestBuilder; may be null
     * @param body            JSON text from RequestBuilder, sent for POST and PUT; may be null
     * @param isMultipart     true when multipartEntity is the body (the uploads)
     * @param multipartEntity multipart body from RequestBuilder, or null
     * @param unusedFlag      every caller passes false; nothing in the app shows what it was
     *                        for, so it is accepted and ignored
     * @param unusedExtra     every caller passes null; accepted and ignored like unusedFlag
     * @param url             absolute url
     */
    public String sendHttpRequest(String method, Map<String, String> headers, String body,
            boolean isMultipart, HttpEntity multipartEntity, boolean unusedFlag,
            Object unusedExtra, String url) {
        HttpRequestBase request;
        // Any method string other than the three named, including null, falls through to GET.
        if ("POST".equals(method)) {
            request = new HttpPost();
        } else if ("PUT".equals(method)) {
            request = new HttpPut();
        } else if ("DELETE".equals(method)) {
            request = new HttpDelete();
        } else {
            request = new HttpGet();
        }

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // A multipart entity brings its own Content-Type with the boundary, so the JSON one
                // from the common headers is left out.
                if (isMultipart && HTTP.CONTENT_TYPE.equalsIgnoreCase(entry.getKey())) {
                    continue;
                }
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }

        String response = null;
        try {
            // Building the URI inside the try sends a malformed url to the URISyntaxException
            // branch, so the method returns null.
            request.setURI(new URI(url));

            // Only POST and PUT can carry a body, so for GET and DELETE the body and entity
            // arguments have no effect.
            if (request instanceof HttpEntityEnclosingRequestBase) {
                HttpEntityEnclosingRequestBase enclosing = (HttpEntityEnclosingRequestBase) request;
                // The multipart entity wins over body when isMultipart is true, even if both are
                // given; a null multipartEntity then sends no body.
                if (isMultipart) {
                    enclosing.setEntity(multipartEntity);
                } else if (body != null) {
                    enclosing.setEntity(new StringEntity(body, UTF_8));
                }
            }

            HttpResponse httpResponse = client.execute(request);
            HttpEntity entity = httpResponse.getEntity();
            // A reply with no entity leaves response null, the same result as a failure.
            if (entity != null) {
                // Reading the entity to its end also returns the connection to the pool.
                response = EntityUtils.toString(entity, UTF_8);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }
}
