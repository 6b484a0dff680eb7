/*
 * Callback receiving an upload's URL, response code, error, body and headers.
 */
package app.analytics;

import java.util.Map;

public interface UploadCallback {
    public void onUploadResult(String uploadUrl, int responseCode, Throwable exception, byte[] responseBody, Map headers);
}
