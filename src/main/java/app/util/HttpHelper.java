/*
 * Three public methods turn their arguments into a URL or body plus a content type and pass them
 * to request. request is the only method here that opens a connection. It opens an
 * HttpURLConnection, sets the timeouts and headers, writes any body as UTF-8 and then reads the
 * status. A 2xx status sends the whole response, read as UTF-8 text, to onSuccess. Any other
 * status goes to onFailure with that status, and an IOException goes to onFailure with
 * NO_RESPONSE.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络请求工具类
 * Each request runs on JetsenxApi.executor and answers from there; callers post to the main
 * handler themselves. Null params and headers are left out.
 */
public class HttpHelper {

    /**
     * Code passed to onFailure when no answer comes.
     */
    public static final int NO_RESPONSE = -1;
    /**
     * Milliseconds. It is applied separately as the connect limit and as the read limit, so a slow
     * server can hold a request longer than 15 s in all.
     */
    public static final int TIMEOUT = 15000;

    public interface HttpCallback {
        void onSuccess(String response);

        void onFailure(int code, Exception e);
    }

    public static void httpGet(String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        String query = encode(params);
        // When encode returns "" (params null, or every value null), the URL is used unchanged.
        // Otherwise the query is appended after '?', so a url that already has a query would get a
        // second '?'. For example, {q:"a b"} gives url + "?q=a+b".
        request("GET", query.isEmpty() ? url : url + "?" + query, null, null, headers, callback);
    }

    public static void httpPostForm(String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        // encode never returns null, so a form POST always writes a body and sets doOutput, even
        // if it is zero bytes long.
        request("POST", url, encode(params), "application/x-www-form-urlencoded", headers, callback);
    }

    public static void httpPostJson(String url, String json, Map<String, String> headers, HttpCallback callback) {
        // A null json sends no body, but the application/json Content-Type is still set.
        request("POST", url, json, "application/json", headers, callback);
    }

    private static void request(String method, String url, String body, String contentType,
                                Map<String, String> headers, HttpCallback callback) {
        // The lambda captures every argument, and the method returns before the connection is even
        // opened.
        JetsenxApi.executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method);
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        if (header.getValue() != null) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                }
                // setDoOutput must precede getOutputStream, and the body must be written before
                // getResponseCode, because reading the status ends the request.
                if (body != null) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = conn.getResponseCode();
                // Integer division keeps only 200–299 as success: 404/100 is 4 and goes to
                // onFailure(404, …). An invalid reply, which getResponseCode reports as -1, gives
                // -1/100 = 0 and also fails here.
                if (code / 100 != 2) {
                    callback.onFailure(code, new IOException("HTTP " + code + " " + conn.getResponseMessage()));
                    return;
                }
                try (InputStream in = conn.getInputStream()) {
                    // The body is read in full before onSuccess is called, so an IOException while
                    // reading goes to onFailure instead of onSuccess.
                    callback.onSuccess(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // A refused connection, a timeout and a MalformedURLException all land here, since
                // each is an IOException.
                callback.onFailure(NO_RESPONSE, e);
            } finally {
                if (conn != null) {
                    // This runs after the callback has returned, because the callbacks are called
                    // inside the try.
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Builds key=value pairs joined by '&', with both sides URL-encoded as UTF-8, in the map's
     * iteration order. For example, {"q":"a&b"} gives "q=a%26b".
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() == null) {
                    continue;
                }
                // The '&' is written before every pair except the first one written, so a skipped
                // entry leaves no stray separator.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }
}
