/*
 * Shared JUnit setup for the interstitial tests: before each test, a fresh server and an Activity
 * taken through setup; after it, the server is stopped. It also provides the lists that
 * subclasses' listeners fill.
 */
package net.valmedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stub.server.StandInAdServer;

/**
 * The stand-in server, an activity and the listener events the interstitial tests record.
 */
public abstract class ServerActivityTest {

    protected final List<String> events = new ArrayList<>();
    protected final List<Exception> errors = new ArrayList<>();
    protected StandInAdServer server;
    protected Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stores the exception and its simple class name; errors gets entries only from failure
     * callbacks, so its indexes count failures.
     */
    protected void event(String name, Exception e) {
        errors.add(e);
        events.add(name + " " + e.getClass().getSimpleName());
    }

    protected void awaitEvents(int count) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about five seconds, and returns quietly if fewer
        // events came; the callers' assertions catch that.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
