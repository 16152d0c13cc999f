/*
 * Checks InterstitialAdView against the local ad server, with frame ids that choose the server's
 * response. The view helper builds a view whose callback logs each event into the inherited lists;
 * when closeWhenShowing is set, it also closes that view from inside onAdShowing. Tests cover a
 * full load, show and close, the checks done before load and show, failed loads, a zero display
 * rate, a bad request URL, destroy during a pending load, a second load, and closing from the
 * callback.
 */
package net.valmedex.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.valmedex.ServerActivityTest;
import net.valmedex.exception.HttpStatusException;
import net.valmedex.internal.type.AdNetwork;
import net.valmedex.listener.InterstitialCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdViewTest extends ServerActivityTest {

    /**
     * When set, onAdShowing closes this view, so closing can be tested from within the callback.
     */
    private InterstitialAdView closeWhenShowing;

    private InterstitialAdView view(String frameId) {
        return new InterstitialAdView(activity, frameId, new InterstitialCallback() {
            public void onAdReceived() {
                events.add("received");
            }

            public void onAdLoadFailed(Exception e) {
                event("loadFailed", e);
            }

            public void onAdShowing() {
                events.add("showing");
                if (closeWhenShowing != null) {
                    closeWhenShowing.close();
                }
            }

            public void onAdShowFailed(Exception e) {
                event("showFailed", e);
            }

            public void onAdSkipped() {
                events.add("skipped");
            }

            public void onAdClosed() {
                events.add("closed");
            }
        });
    }

    @Test
    public void loadShowClose() throws Exception {
        InterstitialAdView v = view("frame-i1");
        // These strings arrive as the placement and sub_placement query values, with the space and
        // the ampersand intact.
        v.setAdParams(AdNetwork.OTHER, "top page", "a&b");
        v.load();
        awaitEvents(1);
        assertEquals("top page", server.requests("/ad").get(0).query.get("placement"));
        assertEquals("a&b", server.requests("/ad").get(0).query.get("sub_placement"));

        v.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v.isAttachedToWindow());
        assertNotNull(server.await("/imp/frame-i1", 5000));

        v.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(v.isAttachedToWindow());
        assertEquals(Arrays.asList("received", "showing", "closed"), events);
    }

    @Test
    public void checksBeforeLoadAndShow() {
        // The events are checked with no waiting: an empty frame id fails load, show before any
        // load fails, and a load with no active network fails.
        view("").load();
        view("frame-i1").show();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the network check fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        view("frame-i1").load();
        assertEquals(Arrays.asList("loadFailed FrameIdNotFoundException", "showFailed AdIllegalStateException",
                "loadFailed NetworkNotFoundException"), events);
    }

    @Test
    public void failedAdTracksErrorUrlAndTooLargeImagesFail() throws Exception {
        view("frame-i-noad").load();
        awaitEvents(1);
        assertEquals("loadFailed AdLoadException", events.get(0));
        // The server answers this frame with status 204, which becomes the cause's statusCode, and
        // the view then requests the frame's error path.
        assertEquals(204, ((HttpStatusException) errors.get(0).getCause()).statusCode);
        assertNotNull(server.await("/error/frame-i-noad", 5000));

        // This frame's creative is too large for the display, so the load fails with
        // DisplaySizeTooSmallException.
        view("frame-i-big").load();
        awaitEvents(2);
        assertEquals("loadFailed DisplaySizeTooSmallException", events.get(1));
    }

    @Test
    public void zeroDisplayRateSkipsUnlessAdmob() throws Exception {
        InterstitialAdView v = view("frame-i-rate0");
        v.load();
        awaitEvents(1);
        v.show();
        // With this network set, the second show goes ahead instead of skipping.
        v.setAdParams(AdNetwork.ADMOB, null, null);
        v.show();
        assertEquals(Arrays.asList("received", "skipped", "showing"), events);
    }

    @Test
    public void aBadRequestUrlFailsLoadThenShowWithItsCause() throws Exception {
        String base = System.getProperty(StandInAdServer.SETTING);
        // A base URL without a scheme makes the request URL invalid; finally restores the
        // property.
        System.setProperty(StandInAdServer.SETTING, "no-scheme/");
        InterstitialAdView v = view("frame-i1");
        try {
            v.load();
            awaitEvents(1);
        } finally {
            System.setProperty(StandInAdServer.SETTING, base);
        }
        // show fails with the same exception type as load, and the close after it adds no event.
        v.show();
        v.close();
        assertEquals(Arrays.asList("loadFailed AdLoadException", "showFailed AdLoadException"), events);
    }

    @Test
    public void destroyCancelsAPendingLoadAndADestroyedAdRefusesLoad() throws Exception {
        // Drains earlier posts so that isIdle below reflects only work started by this load.
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAdView v = view("frame-i1");
        v.load();
        v.destroy();
        // Polls up to 500 times at 10 ms for the load to post work to the main looper.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10); // until the advertising id arrives
        }
        shadowOf(Looper.getMainLooper()).idle();
        // destroy cancelled the pending load, and a later load on the destroyed view fails with
        // AdIllegalStateException.
        assertFalse(v.isLoading());
        v.load();
        assertEquals(Arrays.asList("loadFailed AdIllegalStateException"), events);
    }

    @Test
    public void aSecondLoadReleasesTheFirstWebViews() throws Exception {
        InterstitialAdView v = view("frame-i1");
        v.load();
        awaitEvents(1);
        // Reflection reads the private portraitView to keep hold of the first load's WebView.
        Field portrait = InterstitialAdView.class.getDeclaredField("portraitView");
        portrait.setAccessible(true);
        WebView first = (WebView) portrait.get(v);
        v.load();
        awaitEvents(2);
        // The second load destroyed the first WebView, and both loads reported received.
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertEquals(Arrays.asList("received", "received"), events);
    }

    @Test
    public void closeFromOnAdShowingClosesTheAd() throws Exception {
        InterstitialAdView v = view("frame-i1");
        v.load();
        awaitEvents(1);
        // Set only after the load, so that only the show triggers the close from onAdShowing.
        closeWhenShowing = v;
        v.show();
        shadowOf(Looper.getMainLooper()).idle();
        // A close from inside the callback still detaches the view and reports closed after
        // showing.
        assertFalse(v.isAttachedToWindow());
        assertEquals(Arrays.asList("received", "showing", "closed"), events);
    }
}
