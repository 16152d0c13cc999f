/*
 * Sends HTTP requests on one background thread without waiting for or reading the results. onUrl
 * GETs a beacon URL, and onAction POSTs a JSON error report to the error endpoint built by
 * ErrorReportBuilder. Requests go out in the order the calls were made, and onDismissed sends
 * nothing.
 */
package com.elvovia.adview;

import com.elvovia.adview.core.AdDataHolder;
import com.elvovia.adview.core.AdRequest;
import com.elvovia.adview.core.ErrorCode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends beacons and error reports on its own thread, in the order they are asked for.
 */
final class SdkTracker implements AdListener {
    private final RequestFactory requestFactory;
    private final ErrorReportBuilder errorReportBuilder;
    /**
     * A single thread keeps beacons and reports in call order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    SdkTracker(RequestFactory requestFactory, ErrorReportBuilder errorReportBuilder) {
        this.requestFactory = requestFactory;
        this.errorReportBuilder = errorReportBuilder;
    }

    @Override
    public void onUrl(final String url) {
        send(url, null);
    }

    @Override
    public void onAction(AdRequest request, ErrorCode error, String message, AdDataHolder content,
                         Boolean soundEnabled, int retryCount) {
        // A report carries slot_id, code, message, sound and retry, plus tag when ad data exists.
        // For example, a NETWORK_ERROR on the first try of a silent load gives code NETWORK_ERROR,
        // sound false and retry 0.
        Map<String, String> params = new HashMap<String, String>();
        params.put("slot_id", request.slotId);
        params.put("code", error.name());
        // String.valueOf turns a null message or a null soundEnabled into the text "null" rather
        // than dropping the key.
        params.put("message", String.valueOf(message));
        params.put("sound", String.valueOf(soundEnabled));
        params.put("retry", String.valueOf(retryCount));
        if (content != null && content.data != null) {
            params.put("tag", content.data.tag);
        }
        send(errorReportBuilder.buildUrl(), errorReportBuilder.buildBody(params));
    }

    // Nothing is sent when an earlier ad makes way for a new load.
    @Override
    public void onDismissed() {
    }

    private void send(final String url, final String postData) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The response is discarded, so a failed send leaves no trace beyond its status-0
                // HttpResponse.
                requestFactory.create(url, postData);
            }
        });
    }
}
