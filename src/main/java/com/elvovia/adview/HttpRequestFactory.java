/*
 * Performs one blocking HTTP exchange per call and turns every outcome into an HttpResponse
 * instead of throwing. A 200 response carries its body bytes, any other status comes back with a
 * null body, and an IOException at any step gives status 0.
 */
package com.elvovia.adview;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the URL when postData is null, POSTs postData otherwise. Blocks: call off the main thread.
 */
final class HttpRequestFactory implements RequestFactory {
    @Override
    public HttpResponse create(String url, String postData) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The limits are 5 s to connect and 10 s per read, so a stalled server ends in status
            // 0 instead of blocking the caller's thread indefinitely.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // The JSON body is written only for a POST; with nothing written, getResponseCode
            // below sends a plain GET.
            if (postData != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(postData.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // Non-200 bodies, including the empty one of a 204, are never read.
            if (status != HttpURLConnection.HTTP_OK) {
                return new HttpResponse(status, null);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The loop stops at end of stream, where read returns -1; a blocking read into a
            // non-empty buffer does not return 0.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            return new HttpResponse(status, body.toByteArray());
        } catch (IOException e) {
            return new HttpResponse(0, null);
        } finally {
            // The connection is disconnected on every path, including early returns and
            // exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
