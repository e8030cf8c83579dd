/*
 * A minimal blocking HTTP client over HttpURLConnection that never throws: every failure becomes
 * the string "error". It blocks the calling thread for up to its timeouts, so callers run it off
 * the main thread.
 */
package tv.player.core.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpClient {

    /**
     * A GET, or a form-encoded POST when post is given. Returns the body as UTF-8 text, or "error"
     * when the request fails or the status is not 2xx.
     */
    public String request(String url, Map<String, String> post, Map<String, String> cookies, Map<String, String> headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 15-second limits for connecting and for each read, so a stalled server gives "error"
            // instead of hanging the caller's thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Request properties must be set before the body is written, because the connection
            // cannot take new ones once it is connected.
            if (headers != null)
                headers.forEach(connection::setRequestProperty);
            if (post != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // setDoOutput makes HttpURLConnection send a POST. Writing the body opens the
                // connection.
                connection.getOutputStream().write(join(post).getBytes(StandardCharsets.UTF_8));
            }
            // Integer division groups the status codes: 204 gives 2 and passes, while 404 gives 4
            // and 500 gives 5, and both fail.
            if (connection.getResponseCode() / 100 != 2)
                return "error";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            // Chunks are appended until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();
            // Decoding waits until every byte is read, so a multi-byte character split across two
            // reads stays intact.
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "error";
        }
    }

    private static String join(Map<String, String> pairs) throws Exception {
        StringBuilder text = new StringBuilder();
        // Each key and value is URL-encoded, and pairs are joined with "&". For example, key a
        // with value "x y" gives a=x+y.
        for (Map.Entry<String, String> pair : pairs.entrySet())
            text.append(text.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        return text.toString();
    }
}
