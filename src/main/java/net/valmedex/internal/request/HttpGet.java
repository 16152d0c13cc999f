package net.valmedex.internal.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.valmedex.exception.HttpStatusException;
import net.valmedex.log.Logger;

/**
 * Plain HTTP GETs for the ad loaders; callers run them off the main thread.
 */
public class HttpGet {

    private static final Logger log = new Logger(HttpGet.class);

    /**
     * Returns the body of a 200 answer; any other status throws HttpStatusException.
     */
    public static String get(URL url) throws IOException, HttpStatusException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Ten-second connect and read timeouts, so a stalled server cannot hold the calling thread
        // indefinitely.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until the end of the stream, where read returns -1.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on status errors alike.
            conn.disconnect();
        }
    }

    /**
     * GETs a tracking URL on a background thread; the answer is dropped. A null URL is ignored.
     */
    public static void track(final URL url) {
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    get(url);
                } catch (Exception e) {
                    // Failures are only logged; tracking never reports back to a caller.
                    log.debug("Tracking failed. URL=" + url, e);
                }
            }
        }).start();
    }
}
