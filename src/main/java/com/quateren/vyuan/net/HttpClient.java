/*
 * Wraps a pooled Apache HttpClient for app requests to the server. get, post and loadImage go
 * through request: createURI resolves relative paths against MyApp.serverUrl, and createUriRequest
 * builds either a GET or a UTF-8 form POST. setupHTTPConnectionParams then adds timeouts, the
 * retry handler, headers and the Cookie header, the shared client executes, and any non-200 status
 * becomes a RequestException. post with a file goes to upload instead, which builds a multipart
 * body on a fresh client that is shut down after the call. Every request reads the shared cookies
 * map, so it must be set, for instance with setCookie(initCookie()), before the first request.
 */
package com.quateren.vyuan.net;

import android.os.Build;

import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.base64.Base64Utils;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.CommonUtils;
import com.quateren.vyuan.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class HttpClient {

    private final static String TAG = "HttpClient";

    /**
     * Caps the executions counted by requestRetryHandler: with 3, a request goes out at most three
     * times, the first try plus two retries.
     */
    private final static int AUTO_RETRY_TIMES = 3;

    /**
     * Both timeouts are applied per request in setupHTTPConnectionParams, so only request() uses
     * them; upload's own client keeps the library defaults.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT_MS = 30 * 1000;

    private static final int DEFAULT_CONNECTION_TIMEOUT_MS = 30 * 1000;

    /**
     * Runs first on the shared client (index 0) and adds gzip only when no Accept-Encoding header
     * is present. setupHTTPConnectionParams already adds one, so on that path this interceptor
     * adds nothing.
     */
    private static HttpRequestInterceptor gzipReqInterceptor = new HttpRequestInterceptor() {

        public void process(final HttpRequest request, final HttpContext context)
                throws HttpException, IOException {
            if (!request.containsHeader("Accept-Encoding")) {
                request.addHeader("Accept-Encoding", "gzip");
            }
        }
    };

    // Wraps gzip-encoded response entities so their content is decompressed on read
    private static HttpResponseInterceptor gzipResInterceptor = new HttpResponseInterceptor() {

        public void process(HttpResponse response, HttpContext context)
                throws HttpException, IOException {
            HttpEntity entity = response.getEntity();
            Header ceheader = entity.getContentEncoding();
            if (ceheader != null) {
                // A Content-Encoding value can list several codings; the first element whose name
                // contains gzip swaps in the decompressing wrapper and stops the loop.
                HeaderElement[] codecs = ceheader.getElements();
                for (int i = 0; i < codecs.length; i++) {
                    if (codecs[i].getName().indexOf("gzip") >= 0) {
                        response.setEntity(new GzipDecompressingEntity(response
                                .getEntity()));
                        return;
                    }
                }

            }
        }
    };

    /**
     * Retries only when the server closed without answering (NoHttpResponseException) and fewer
     * than AUTO_RETRY_TIMES executions have happened: counts 1 and 2 retry, count 3 gives up.
     * Handshake failures and every other IOException fail at once.
     */
    private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {

        public boolean retryRequest(IOException exception, int executionCount,
                                    HttpContext context) {
            if (executionCount >= AUTO_RETRY_TIMES) {
                return false;
            } else if (exception instanceof NoHttpResponseException) {
                return true;
            } else if (exception instanceof SSLHandshakeException) {
                return false;
            }
            return false;
        }
    };

    /**
     * Decompresses lazily: each getContent call opens a new GZIPInputStream over the wrapped
     * entity's stream.
     */
    private static class GzipDecompressingEntity extends HttpEntityWrapper {
        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException,
                IllegalStateException {
            InputStream wrappedin = wrappedEntity.getContent();
            return new GZIPInputStream(wrappedin);
        }

        /**
         * The inflated size isn't known in advance, so -1 reports an unknown length instead of the
         * wrapped entity's compressed byte count.
         */
        @Override
        public long getContentLength() {
            return -1;
        }

    }

    /**
     * Sent as the Cookie header on every request. It starts null, so setCookie must run before any
     * request or any addCookie or addCookies call, since they all dereference it; only clearCookie
     * checks for null.
     */
    private HashMap<String, String> cookies;

    /**
     * Pooled client built once in the constructor and used by request(); upload declares a
     * separate local client with the same name.
     */
    private DefaultHttpClient httpClient = null;

    public HttpClient() {
        initHttpClient();
    }

    /**
     * Sets the default proxy on the shared client's params, so it applies to later request() calls
     * but not to upload, which runs on a separate client.
     */
    public void setProxy(String hostName, int port, String sheme) {
        HttpHost httpHost = new HttpHost(hostName, port, sheme);
        httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                httpHost);
    }

    public void removeProxy() {
        httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
    }

    /**
     * Closes the shared client's connection manager and its pooled connections; upload is
     * unaffected because each upload call builds its own client.
     */
    public void shutdown() {
        httpClient.getConnectionManager().shutdown();
    }

    public void setCookie(HashMap<String, String> cookie) {
        // Keeps the caller's map itself rather than a copy, so later changes made by either side
        // show up in the next Cookie header.
        this.cookies = cookie;
    }

    public HashMap<String, String> getCookie() {
        return cookies;
    }

    public void addCookie(String key, String value) {
        cookies.put(key, value);
    }

    public void addCookies(Map<String, String> cookiesForMap) {
        if (cookiesForMap != null) {
            cookies.putAll(cookiesForMap);
        }
    }

    public void clearCookie() {
        if (cookies != null) {
            cookies.clear();
        }
    }

    /**
     * Builds a fresh map of app and device fields but does not install it; pass the result to
     * setCookie.
     */
    public HashMap<String, String> initCookie() {
        HashMap<String, String> cookie = new HashMap<String, String>();
        cookie.put("channelId", MyApp.channelId);
        cookie.put("versionName", MyApp.versionName);
        cookie.put("versionCode", String.valueOf(MyApp.versionCode));
        cookie.put("deviceId", MyApp.deviceId);
        cookie.put("model", Build.MODEL);
        cookie.put("app", CommonUtils.getPackageName());
        return cookie;
    }

    public Response get(String url) throws IllegalUrlException,
            RequestException, NetworkNotFoundException {
        return get(url, null);
    }

    /**
     * Encodes params into the query string, joining with & when the url already has a ?. For
     * example, "/list" with [(page,"2"),(q,"a b")] becomes "/list?page=2&q=a+b". An empty list
     * leaves a bare trailing ? or &.
     */
    public Response get(String url, ArrayList<BasicNameValuePair> params)
            throws IllegalUrlException, RequestException,
            NetworkNotFoundException {
        if (params == null) {
            params = new ArrayList<BasicNameValuePair>();
        }

        if (url.indexOf("?") < 0) {
            url = url + "?" + encodeParams(params);
        } else {
            url = url + "&" + encodeParams(params);
        }

        // params are passed along, but createUriRequest ignores them for GET, so they are not sent
        // a second time.
        return request(url, params, HttpRequestMethod.HTTP_METHOD_GET);
    }

    /**
     * Uses the url exactly as given, with no query encoding.
     */
    public Response loadImage(String imageUrl) throws IllegalUrlException,
            RequestException, NetworkNotFoundException {
        return request(imageUrl, null, HttpRequestMethod.HTTP_METHOD_GET);
    }

    public Response post(String url) throws IllegalUrlException,
            RequestException, NetworkNotFoundException {
        return post(url, null);
    }

    public Response post(String url, ArrayList<BasicNameValuePair> params)
            throws IllegalUrlException, RequestException,
            NetworkNotFoundException {
        return post(url, params, null);
    }

    /**
     * Sends a multipart POST on a new DefaultHttpClient built just for this call, so the shared
     * client's proxy, timeouts, retry handler and gzip interceptors do not apply. A file that is
     * null or does not exist is left out without error, and only the params parts are sent.
     */
    public Response upload(String url, File photo,
                           ArrayList<BasicNameValuePair> params) throws IllegalUrlException,
            RequestException, NetworkNotFoundException,
            FileNotFoundException, UnsupportedEncodingException {
        AppLog.d(TAG, "uploading photo to [" + url + "]...");

        DefaultHttpClient httpClient = new DefaultHttpClient();

        HttpPost request = new HttpPost(createURI(url));
        request.addHeader("Accept-Charset", "UTF-8");
        request.addHeader("Cache-Control", "no-cache");

        MultipartEntity entity = new MultipartEntity();

        if (photo != null && photo.exists()) {
            FileBody fileBody = new FileBody(photo);
            entity.addPart("photo", fileBody);
        }

        // Each pair becomes a UTF-8 text part named after the pair, so duplicate names give
        // duplicate parts.
        if (params != null && !params.isEmpty()) {
            for (BasicNameValuePair pair : params) {
                StringBody stringBody = new StringBody(pair.getValue(),
                        Charset.forName("UTF-8"));
                entity.addPart(pair.getName(), stringBody);
            }
        }

        request.setEntity(entity);

        // The cookies map must already be set here; an empty map leaves the request with no Cookie
        // header.
        addCookieToHeader(request);
        HttpResponse httpResponse = null;
        Response responseObj = null;
        try {
            httpResponse = httpClient.execute(request);
            responseObj = new Response(httpResponse);
        } catch (Exception e) {
            AppLog.e(TAG, e.getMessage(), e);
            throw new RequestException(e.getMessage(), e);
        } finally {
            // Response has read the body, so this call's own client can let its connection go.
            httpClient.getConnectionManager().shutdown();
        }

        // Only status 200 counts as success: a 404, for example, throws RequestException carrying
        // 404 as its code.
        if (httpResponse == null
                || httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            String addMsg = "";
            if (httpResponse != null && httpResponse.getStatusLine() != null) {
                addMsg = "[statusCode="
                        + httpResponse.getStatusLine().getStatusCode() + "]";
            }
            AppLog.e(TAG, "响应发生异常 [" + url + "] is null..." + addMsg, null);
            throw new RequestException("响应发生异常: " + url, httpResponse
                    .getStatusLine().getStatusCode());
        }

        return responseObj;
    }

    public Response post(String url, ArrayList<BasicNameValuePair> params,
                         File file) throws IllegalUrlException, RequestException,
            NetworkNotFoundException {

        // A null list becomes an empty one, so the form POST still gets a body entity, which is
        // then empty.
        if (params == null) {
            params = new ArrayList<BasicNameValuePair>();
        }
        // A file goes as the multipart "photo" part, with the params beside it.
        if (file != null) {
            try {
                return upload(url, file, params);
            } catch (IOException e) {
                throw new RequestException(e.getMessage(), e);
            }
        }

        return request(url, params, HttpRequestMethod.HTTP_METHOD_POST);
    }

    /**
     * Order matters: setupHTTPConnectionParams adds the headers and cookie before execute, and the
     * gzip interceptors act during execute. Any failure while executing or building the Response,
     * including one thrown by the Response constructor, is rethrown as RequestException.
     */
    private Response request(String url,
                             ArrayList<BasicNameValuePair> params, String httpMethod)
            throws IllegalUrlException, RequestException,
            NetworkNotFoundException {

        URI uri = createURI(url);

        HttpUriRequest requestLocal = createUriRequest(httpMethod, uri, params);

        setupHTTPConnectionParams(requestLocal);

        HttpResponse httpResponse = null;
        Response responseObj = null;
        try {
            httpResponse = httpClient.execute(requestLocal);
            responseObj = new Response(httpResponse);
        } catch (Exception e) {
            AppLog.e(TAG, e.getMessage(), e);
            throw new RequestException(e.getMessage(), e);
        }

        // Any code other than 200 is logged and thrown with its status code: a 500 gives a
        // RequestException with code 500.
        if (httpResponse == null
                || httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            String addMsg = "";
            if (httpResponse != null && httpResponse.getStatusLine() != null) {
                addMsg = "[statusCode="
                        + httpResponse.getStatusLine().getStatusCode() + "]";
            }
            AppLog.e(TAG, "响应发生异常 [" + url + "] is null..." + addMsg, null);
            throw new RequestException("响应发生异常: " + url, httpResponse
                    .getStatusLine().getStatusCode());
        }

        return responseObj;
    }

    private void initHttpClient() {
        HttpParams httpParams = new BasicHttpParams();

        // Caps the thread-safe pool at 10 open connections across all routes, so concurrent
        // requests beyond that wait for a free connection.
        ConnManagerParams.setMaxTotalConnections(httpParams, 10);

        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
                httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(manager, httpParams);

        // Index 0 places the gzip request interceptor ahead of any other request interceptors.
        httpClient.addRequestInterceptor(gzipReqInterceptor, 0);
        httpClient.addResponseInterceptor(gzipResInterceptor);
    }

    private HttpUriRequest createUriRequest(String httpMethod, URI uri,
                                            ArrayList<BasicNameValuePair> params) throws RequestException {
        HttpUriRequest requestLocal;

        // The method name is matched case-insensitively, and any other string, not only GET,
        // produces an HttpGet.
        if (HttpRequestMethod.HTTP_METHOD_POST.equalsIgnoreCase(httpMethod)) {
            HttpPost post = new HttpPost(uri);
            // Disables Expect: 100-continue, so the form body goes out with the headers instead of
            // waiting for an interim reply.
            post.getParams().setBooleanParameter(
                    CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

            HttpEntity postEntity = null;
            try {
                // With null params the entity stays null and the POST has no body.
                if (params != null) {
                    postEntity = new UrlEncodedFormEntity(params, "UTF-8");
                }
                post.setEntity(postEntity);
                requestLocal = post;
            } catch (Exception e) {
                // Wrapped with code 0 because no HTTP status exists yet at this point.
                throw new RequestException(e.getMessage(), 0);
            }
        } else {
            requestLocal = new HttpGet(uri);
        }
        return requestLocal;
    }

    // Relative urls are resolved against the configured server url
    private URI createURI(String url) throws IllegalUrlException {
        URI uri;
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = MyApp.serverUrl + url;
            }

            uri = new URI(url);
        } catch (URISyntaxException e) {
            AppLog.e(TAG, "URL error: " + url, e);
            throw new IllegalUrlException("URL error: " + url);
        }
        return uri;
    }

    /**
     * Timeouts go on the request's own params, so each request carries 30 s for connecting and 30
     * s of allowed silence between reads.
     */
    private void setupHTTPConnectionParams(HttpUriRequest request) {
        HttpConnectionParams.setConnectionTimeout(request.getParams(),
                DEFAULT_CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(request.getParams(),
                DEFAULT_SOCKET_TIMEOUT_MS);
        // Installs requestRetryHandler on the shared client. It is set again on every request, so
        // it is in force from the first request() call on.
        httpClient.setHttpRequestRetryHandler(requestRetryHandler);

        // Added here before execute, so gzipReqInterceptor finds this header and does not add a
        // second copy.
        request.addHeader("Accept-Encoding", "gzip");
        request.addHeader("Accept-Charset", "UTF-8,*;q=0.5");
        request.addHeader("Cache-Control", "no-cache");
        addCookieToHeader(request);
    }

    /**
     * Builds "k1=v1;k2=v2;" from the map returned by Base64Utils.convertEncodingCookie; the order
     * of the pairs follows HashMap iteration and is not fixed. An empty cookie map removes any
     * Cookie header instead of adding one.
     */
    private void addCookieToHeader(HttpUriRequest request) {
        if (!cookies.isEmpty()) {
            HashMap<String, String> encodeCookie = Base64Utils.convertEncodingCookie(cookies);
            StringBuilder cookieSb = new StringBuilder();
            Iterator<Entry<String, String>> it = encodeCookie.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                cookieSb.append(entry.getKey()).append("=")
                        .append(entry.getValue()).append(";");
            }

            if (!StringUtils.isEmpty(cookieSb.toString())) {
                request.addHeader("Cookie", cookieSb.toString());
            }
        } else {
            request.removeHeaders("Cookie");
        }
    }

    /**
     * Null gives an empty string. Otherwise each name and value is URL-encoded as UTF-8 and the
     * pairs are joined by &, so [(k,"a&b")] gives "k=a%26b".
     */
    private String encodeParams(ArrayList<BasicNameValuePair> paramList)
            throws RequestException {
        if (paramList != null) {
            StringBuilder params = new StringBuilder();
            for (int i = 0; i < paramList.size(); i++) {
                if (i != 0) {
                    params.append("&");
                }
                try {
                    params.append(
                            URLEncoder.encode(paramList.get(i).getName(),
                                    "UTF-8")).append("=");
                    params.append(URLEncoder.encode(
                            paramList.get(i).getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new RequestException(e.getMessage(), e);
                }
            }
            return params.toString();
        } else {
            return "";
        }
    }
}
