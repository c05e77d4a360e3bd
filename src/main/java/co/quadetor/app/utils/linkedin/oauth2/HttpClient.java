package co.quadetor.app.utils.linkedin.oauth2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Sends the token and profile requests of the LinkedIn flow. Singleton like the Instagram client;
 * every caller shares one Apache client.
 */
public class HttpClient {
    private static HttpClient instance = null;
    private static org.apache.http.client.HttpClient client = null;

    private static final String UTF_8 = "UTF-8";

    public static HttpClient getInstance() {
        if (instance == null)
            instance = new HttpClient();

        return instance;
    }

    private HttpClient() {
        HttpParams params = new BasicHttpParams();

        // Connect timeout 30 s, read timeout 40 s, as in the Instagram client.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 40000);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
        HttpProtocolParams.setUseExpectContinue(params, true);

        SchemeRegistry schreg = new SchemeRegistry();
        schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schreg);

        client = new DefaultHttpClient(conMgr, params);
    }

    /**
     * Returns the response body, whatever the status (the error JSON or XML comes with a 4xx).
     * headers may be null.
     */
    public String sendGetRequest(String url, final Map<String, String> headers) {
        return execute(new HttpGet(), url, headers);
    }

    /**
     * Posts params as a UTF-8 form body (no body when null). Values are encoded here, so they must
     * be passed decoded.
     */
    public String sendPostRequest(String url, final Map<String, String> headers,
                                  final Map<String, String> params) {
        HttpPost request = new HttpPost();
        if (params != null) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            try {
                request.setEntity(new UrlEncodedFormEntity(pairs, UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return execute(request, url, headers);
    }

    /**
     * Failures give "" rather than null: the callers hand the body straight to the JSON or XML
     * parser, which raises on "" an exception they catch (JSONException, SAXException), so a
     * failed request reaches their onError.
     */
    private String execute(HttpRequestBase request, String url, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }

        String response = "";
        try {
            request.setURI(new URI(url));
            response = getResponse(client.execute(request));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    private String getResponse(HttpResponse response) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                response.getEntity().getContent(), UTF_8));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString();
        } finally {
            in.close();
        }
    }
}
