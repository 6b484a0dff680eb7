package app.location.model;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.support.Logger;
import util.io.IoUtils;

/**
 * POSTs to the cloud API over https or http. A parameter under the empty name is sent as the
 * JSON body as it is; others are form-encoded.
 */
public abstract class HttpRequest {

    /**
     * Returns the response body, or null when the URL is unset or the request fails. A non-null
     * token goes in the "token" header.
     */
    public static String httpsPost(String url, Map<String, String> params, String token) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(entry.getKey().isEmpty() ? entry.getValue()
                        : entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", params.containsKey("")
                    ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            return in == null ? "" : new String(IoUtils.readBytes(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e("HttpRequest", "post failed: " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
