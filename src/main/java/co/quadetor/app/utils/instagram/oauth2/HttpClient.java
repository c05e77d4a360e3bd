/*
 * Wraps one shared Apache HTTP client, set up with fixed timeouts and a thread-safe connection
 * manager, and offers GET and form-POST calls that return the response body as a string.
 * getInstance lazily creates the single wrapper, and its private constructor builds the static
 * client that both send methods use. Each send method adds the given headers, executes through
 * that client and hands the response to getResponse to read the body. URI and I/O failures are
 * printed and become a null return, so callers must treat null as a failed request.
 */
package co.quadetor.app.utils.instagram.oauth2;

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
 * Make HTTP connections
 * 
 */
public class HttpClient {
    private static HttpClient instance = null;
    /**
     * Assigned only by the private constructor, so it exists once getInstance has run at least
     * once.
     */
    private static org.apache.http.client.HttpClient client = null;

	private static final String UTF_8 = "UTF-8";

	/**
	 * Creates the wrapper on the first call and returns that same object on every later call.
	 */
	public static HttpClient getInstance() {
		if (instance == null)
			instance = new HttpClient();

		return instance;
	}

	private HttpClient() {
		// sets up parameters
		HttpParams params = new BasicHttpParams();

        // 30000 ms, so a connection that takes more than 30 seconds to establish fails with an
        // IOException and the send method returns null.
        int timeoutConnection = 30000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        // 40000 ms is the longest wait for data on an open connection before the read fails.
        int timeoutSocket = 40000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		// With Expect: 100-continue, a POST sends its headers first and waits for the server's
		// go-ahead before sending the form body.
		HttpProtocolParams.setUseExpectContinue(params, true);

		// Maps each scheme name to its socket factory and default port, so URLs using either http
		// or https can be executed.
		SchemeRegistry schreg = new SchemeRegistry();
		schreg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schreg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// from params
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schreg);

		// The thread-safe manager lets this one client serve requests from several threads, for
		// example the background task in InstagramOAuth2.getUser.
		client = new DefaultHttpClient(conMgr, params);
	}

	/**
	 * Returns the response body as text, or null when the URL cannot be parsed or the request
	 * fails. headers may be null.
	 */
	public String sendGetRequest(String url, final Map<String, String> headers) {
		HttpGet request = new HttpGet();
		// set header
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}

        String response = null;
		try {
			// Parsed inside the try, so a malformed url ends in the URISyntaxException handler and
			// a null result rather than an exception for the caller.
			request.setURI(new URI(url));

            HttpResponse httpResponse = client.execute(request);
            response = getResponse(httpResponse);

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Posts params as a UTF-8 form body (no body when params is null). Returns the response body
	 * as text, or null like sendGetRequest. headers may be null.
	 */
	public String sendPostRequest(String url, final Map<String, String> headers,
			final Map<String, String> params) {
		HttpPost request = new HttpPost();
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}

		String response = null;
		try {
			if (params != null) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				// The body is key=value pairs joined by "&", in the map's iteration order.
				request.setEntity(new UrlEncodedFormEntity(pairs, UTF_8));
			}
			request.setURI(new URI(url));

			HttpResponse httpResponse = client.execute(request);
			response = getResponse(httpResponse);

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Reads the body line by line with the platform's default charset and appends the line
	 * separator after every line, so a body "ok" comes back as "ok\n" on Android.
	 */
	private String getResponse(HttpResponse response) {
        String page = null;
        BufferedReader in = null;

        try
        {
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line;
            String newLine = System.getProperty("line.separator");

            // a read failure still returns what was read so far
            try
            {
                while( ( line = in.readLine() ) != null )
                {
                    sb.append( line + newLine );
                }

                in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            page = sb.toString();
        }
        catch (IOException e)
        {
            // Reached when the content stream cannot be obtained; no reading happened, so page
            // stays null.
            e.printStackTrace();
        }
        finally
        {
            // Closes the reader on every path, including when the read loop threw before reaching
            // its own close.
            try
            {
                if(in != null)
                    in.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return page
        ;
	}
}
