/*
 * Drives FiveAdView loads against a local ad server to check error handling. It covers how
 * failures map to public codes and reach the listener on the main thread, what repeated plays do,
 * and when ErrorReporter posts a report. Each case picks server behaviour by slot id and by the
 * base URL set in a system property, and the server's request log shows which reports and beacons
 * were sent.
 */
package com.elvovia.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvovia.adview.core.ErrorCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stub.server.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class SlotAdErrorTest extends SlotTestSupport {
    /**
     * Checks the server's request log; it is used with waitFor, which drains the main looper
     * between checks.
     */
    private Callable<Boolean> arrived(final String path, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests(path).size() >= count;
            }
        };
    }

    @Test
    public void failedLoadsEndInErrorWithTheirPublicCodeOnTheMainThread() throws Exception {
        // Each row holds a slot id, a base URL and the expected public code; the loopback address
        // on port 1 is expected to give NETWORK_ERROR.
        String[][] cases = {
                {"five-none", server.baseUrl(), "NO_FILL"},
                {"five-main", "http://127.0.0.1:1/", "NETWORK_ERROR"},
                {"five-broken", server.baseUrl(), "INTERNAL_ERROR"}};
        for (String[] c : cases) {
            System.setProperty(StandInAdServer.SETTING, c[1]);
            Recorder recorder = new Recorder();
            FiveAdView view = play(c[0], recorder);
            // Exactly one event must be recorded, the expected code, delivered on the main thread;
            // a call from any other thread would be recorded as off-main.
            assertEquals(c[0], "[" + c[2] + "]", recorder.events.toString());
            assertEquals(AdState.ERROR, view.getState());
            assertEquals(CreativeType.NOT_LOADED, view.getCreativeType());
        }
    }

    @Test
    public void firstErrorReportsOnceAndSendsTheAdsErrorUrlsOnceEach() throws Exception {
        Recorder recorder = new Recorder();
        FiveAdView view = play("five-main", recorder);
        view.play(); // a second play: INVALID_STATE, the first error of a loaded ad
        view.play(); // already in ERROR: notified, nothing tracked
        // Waits for the error beacon and the report, then sleeps so that any duplicate request
        // would arrive before the counts are checked.
        waitFor(arrived("/beacon/err-2", 1));
        waitFor(arrived("/error", 1));
        Thread.sleep(300);

        // Both extra plays notify INVALID_STATE, but the beacons and the report are sent only
        // once.
        assertEquals("[load, INVALID_STATE, INVALID_STATE]", recorder.events.toString());
        assertEquals(AdState.ERROR, view.getState());
        assertEquals(1, server.requests("/error").size());
        JSONObject report = new JSONObject(server.requests("/error").get(0).body);
        // The report names the code, the slot id and the loaded ad's parameter.
        assertEquals("INVALID_STATE five-main param-main",
                report.getString("code") + " " + report.getString("slot_id") + " " + report.getString("tag"));
        // Each of the ad's error URLs is hit exactly once, and no click beacon is sent.
        assertEquals(1, server.requests("/beacon/err-1").size());
        assertEquals(1, server.requests("/beacon/err-2").size());
        assertEquals(0, server.requests("/beacon/click").size());
    }

    @Test
    public void toPublicCodeMapsEveryInternalCode() {
        for (ErrorCode code : ErrorCode.values()) {
            // Internal codes share names with public ones, except the FIVE_DIRECTORY_ family,
            // which maps to STORAGE_ERROR, and AD_DATA_UNREADABLE, which maps to INTERNAL_ERROR.
            FiveAdListener.ErrorCode expected = code.name().startsWith("FIVE_DIRECTORY_")
                    ? FiveAdListener.ErrorCode.STORAGE_ERROR
                    : code == ErrorCode.AD_DATA_UNREADABLE
                    ? FiveAdListener.ErrorCode.INTERNAL_ERROR
                    : FiveAdListener.ErrorCode.valueOf(code.name());
            assertEquals(code.name(), expected, ErrorCode.toPublicCode(code));
        }
    }

    @Test
    public void errorReporterPostsOnlyWhenTheServerFlagsSayForceReload() throws Exception {
        AdDependencies deps = AdSdk.getInstance().adSdkConfig;
        AdRequestor shared = deps.requestor;
        try {
            // A fresh SdkAdRequestor begins with no server flags; the shared one is put back in
            // finally.
            deps.requestor = new SdkAdRequestor(deps.infoProvider, deps.requestFactory);
            ErrorReporter.reportError(new IllegalStateException("no flags yet"));
            play("five-quiet", new Recorder()); // forceReload false
            ErrorReporter.reportError(new IllegalStateException("not forced"));
            Thread.sleep(300);
            // No report is expected while flags are absent or forceReload is false.
            assertNull(server.await("/error", 0));

            play("five-main", new Recorder()); // forceReload true
            ErrorReporter.reportError(new IllegalStateException("forced"));
            JSONObject report = new JSONObject(server.await("/error", 5000).body);
            // err holds the exception's toString, and st holds a stack trace that includes this
            // test method's name.
            assertEquals("java.lang.IllegalStateException: forced", report.getString("err"));
            assertTrue(report.getString("st").contains("errorReporterPostsOnly"));
            Thread.sleep(300);
            assertEquals(1, server.requests("/error").size());
        } finally {
            deps.requestor = shared;
        }
    }
}
