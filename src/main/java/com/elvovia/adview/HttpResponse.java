package com.elvovia.adview;

import java.net.HttpURLConnection;

/**
 * success means 200; status is 0 when the server could not be reached or the exchange failed.
 */
final class HttpResponse {
    final boolean success;
    final int status;
    final byte[] body;

    HttpResponse(int status, byte[] body) {
        // Only 200 counts; other 2xx codes such as 204 are not successes.
        this.success = status == HttpURLConnection.HTTP_OK;
        this.status = status;
        this.body = body;
    }
}
