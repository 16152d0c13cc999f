package com.elvovia.adview;

/**
 * success means 200; status is 0 when the server could not be reached or the exchange failed.
 */
final class HttpResponse {
    final boolean success;
    final int status;
    final byte[] body;

    HttpResponse(int status, byte[] body) {
        this.success = status == 200;
        this.status = status;
        this.body = body;
    }
}
