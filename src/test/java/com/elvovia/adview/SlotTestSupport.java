package com.elvovia.adview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StandInAdServer;

/**
 * Each test gets its own stand-in server; the SDK is initialized once per JVM sandbox (its instance
 * outlives a test). Also: waits that keep running main-thread posts, and a recording listener.
 */
abstract class SlotTestSupport {
    StandInAdServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = StandInAdServer.start();
        app = RuntimeEnvironment.getApplication();
        // Runs before every test. The SDK instance is not reset between tests.
        AdSdk.initialize(app, "app-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    FiveAdView play(String slotId, Recorder recorder) throws Exception {
        // 320 is the logical width the layout tests measure against.
        FiveAdView view = new FiveAdView(app, slotId, 320);
        view.setListener(recorder);
        view.play();
        waitFor(recorder.received());
        return view;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s. Each round first runs pending main-thread posts, since listener
        // callbacks arrive there.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Records "load" or the error code, each only if it arrived on the main thread. */
    static final class Recorder implements FiveAdListener {
        /**
         * Copy-on-write, so callbacks may add from other threads while the test reads.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onAdError(FiveAd ad, ErrorCode error) {
            // A call off the main thread is recorded as "off-main", which fails the tests' event
            // checks.
            events.add(Looper.myLooper() == Looper.getMainLooper() ? error.name() : "off-main");
        }

        @Override
        public void onAdLoad(FiveAd ad) {
            events.add(Looper.myLooper() == Looper.getMainLooper() ? "load" : "off-main");
        }

        /**
         * True once any event, load or error, is recorded.
         */
        Callable<Boolean> received() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !events.isEmpty();
                }
            };
        }
    }
}
