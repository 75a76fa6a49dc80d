/*
 * Builds Apache HttpClient requests and returns the raw response body as an InputStream.
 * executeRequest configures a fresh client from createHttpClient with optional credentials, user
 * agent and headers. It then builds a POST or GET and passes it to readEntity, which runs it and
 * turns failures into ConnectException, ConnectTimeoutException or SaveException. These checked
 * exceptions are raised through sneakyThrow, so no throws clause here names them. Callers such as
 * ImageUtils.cachePrivateImage list them in their own throws clause so they can catch them.
 */
package com.pelnetia.catchew.util;

import android.net.Uri;
import android.text.TextUtils;

import com.pelnetia.catchew.exception.SaveException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class HttpUtils {

    // method: 1 = POST, 2 = GET
    private static InputStream executeRequest(String contentType, String strUrl, String user, String password, Map headers, List postParams, int method, boolean readImage) {
        InputStream is = null;
        // Each request gets its own client and connection manager; nothing is pooled between
        // calls.
        DefaultHttpClient client = createHttpClient();

        // user name + password
        if (user != null && password != null) {
            // Credentials are offered only to the requested host and port, and only when both user
            // and password are non-null.
            Uri uri = Uri.parse(strUrl);
            // A URL without an explicit port gives -1 here, which AuthScope takes as any port.
            client.getCredentialsProvider().setCredentials(new AuthScope(uri.getHost(), uri.getPort()), new UsernamePasswordCredentials(user, password));
        }

        if (readImage) {
            // Only image downloads send this User-Agent; other requests keep the client default.
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android");
        }

        // header
        Map mapHeader = new HashMap();
        // Headers are copied into a fresh map, so adding Content-Type never alters the caller's
        // map.
        if (headers != null && headers.size() > 0) {
            mapHeader.putAll(headers);
        }
        // Content-Type is set only for POST. If the caller passed the same header name, this value
        // replaces theirs.
        if (method == 1 && !TextUtils.isEmpty(contentType)) {
            mapHeader.put("Content-Type", contentType);
        }
        if (mapHeader.size() > 0) {
            client.addRequestInterceptor(new HeaderInterceptor(mapHeader));
        }
        
        // Any method value other than 1 or 2 sends nothing and returns null.
        if (method == 1) {
            HttpPost request = new HttpPost(strUrl);
            if (postParams != null && postParams.size() > 0) {
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams);
                    request.setEntity(entity);
                } catch (UnsupportedEncodingException e) {
                }
            }
            is = readEntity(client, request, readImage);
        } else if (method == 2) {
            HttpGet request = new HttpGet(strUrl);
            is = readEntity(client, request, readImage);
        }

        return is;
    }

    public static InputStream fetchStream(String requestUrl, String user, String password, HashMap requestHeaders, boolean readImage) {
        // Sends a GET with no content type and no form body.
        return executeRequest(null, requestUrl, user, password, requestHeaders, null, 2, readImage);
    }

    private static InputStream readEntity(HttpClient client, HttpRequestBase request, boolean readImage) {
        InputStream is = null;
        try {

            HttpResponse response = client.execute(request);
            // An error answer to a feed request is a failed request, not an empty feed; for images
            // the content type check below rejects it.
            if (!readImage && response.getStatusLine().getStatusCode() >= 400) {
                throw sneakyThrow(new ConnectException());
            }
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

            if (readImage) {
                String contentTypeHeaderValue = null;
                if (entity.getContentType() != null) {
                    contentTypeHeaderValue = entity.getContentType().getValue();
                }
                // This is a substring test: "image/png" passes, while "text/html" or a missing
                // header fails.
                if (contentTypeHeaderValue == null || !contentTypeHeaderValue.contains("image")) {
                    throw sneakyThrow(new SaveException());
                }
            }
        } catch (ConnectTimeoutException e) {
            throw sneakyThrow(e);
        } catch (IOException e) {
            // Any other I/O failure, such as an unknown host or an error opening the body, becomes
            // a plain ConnectException.
            throw sneakyThrow(new ConnectException());
        }

        return is;
    }

    public static DefaultHttpClient createHttpClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // HTTPS goes through TlsSocketFactory, which checks the host name after each handshake.
        schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));

        HttpParams params = new BasicHttpParams();
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        DefaultHttpClient client = new DefaultHttpClient(cm, null);
        client.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
        // Times are in milliseconds: 10 s to connect, and 200 s without data on an open socket
        // before a read fails.
        int timeoutConnection = 10000;
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutConnection);
        int socketTimeout = 200000;
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
        return client;
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime. Callers write throw
        // sneakyThrow(e) so the compiler sees the statement end; the RuntimeException return value
        // is never produced.
        throw (T) thrown;
    }
}
