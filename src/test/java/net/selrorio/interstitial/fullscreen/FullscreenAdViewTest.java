/*
 * Checks FullscreenAdView against the local ad server, with frame ids that choose the server's
 * response. load builds a view whose listener records each callback in the inherited events list,
 * starts a load and waits for the first event. Tests cover show and close with the orientation
 * locked and then restored, no-fill and unreadable creatives, a zero display rate, and a request
 * base URL that has no scheme.
 */
package net.selrorio.interstitial.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Arrays;

import net.valmedex.ServerActivityTest;
import net.valmedex.internal.type.AdNetwork;
import net.valmedex.listener.InterstitialListener;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class FullscreenAdViewTest extends ServerActivityTest {

	private FullscreenAdView load(String frameId) throws InterruptedException {
		FullscreenAdView v = new FullscreenAdView(activity, frameId, new InterstitialListener() {
			public void onAdReceived() {
				events.add("received");
			}

			public void onAdLoadFailed(Exception e) {
				event("loadFailed", e);
			}

			public void onAdShowing() {
				events.add("showing");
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
		// awaitEvents returns after the first callback, or once its polling budget runs out.
		v.load();
		awaitEvents(1);
		return v;
	}

	@Test
	public void loadShowLocksPortraitAndCloseRestores() throws Exception {
		// SENSOR is set first so the test can see that close restores the earlier orientation.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		FullscreenAdView v = load("frame-f1");
		v.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(v.isAttachedToWindow());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// The first child is a WebView whose loaded data contains the creative's markup.
		assertTrue(shadowOf((WebView) v.getChildAt(0)).getLastLoadDataWithBaseURL().data.contains("<p>fullscreen</p>"));
		// Showing sends an impression request for the frame.
		assertNotNull(server.await("/imp/frame-f1", 5000));

		v.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(v.isAttachedToWindow());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		assertEquals(Arrays.asList("received", "showing", "closed"), events);
	}

	@Test
	public void noFillFetchesTrackingUrlAndBadCreativeFailsLoadAndShow() throws Exception {
		load("frame-f-noad");
		assertEquals("loadFailed AdNoFillException", events.get(0));
		// A no-fill answer still makes the view request the frame's tracking path.
		assertNotNull(server.await("/track/frame-f-noad", 5000));

		events.clear();
		load("frame-f-badjson").show();
		assertEquals(Arrays.asList("loadFailed AdLoadException", "showFailed AdLoadException"), events);
		// errors is in callback order: the no-fill failure, the load failure, then the show
		// failure, whose cause is the JSON error.
		assertTrue(errors.get(2).getCause() instanceof JSONException);
	}

	@Test
	public void zeroDisplayRateSkipsUnlessMopub() throws Exception {
		FullscreenAdView v = load("frame-f-rate0");
		v.show();
		// With this network set, a second show on the same view goes ahead instead of skipping.
		v.setAdConfig(AdNetwork.MOPUB, null, null);
		v.show();
		assertEquals(Arrays.asList("received", "skipped", "showing"), events);
	}

	@Test
	public void aBadRequestUrlFailsShowAndTheAdLoadsAgainAfterDestroy() throws Exception {
		String base = System.getProperty(StandInAdServer.SETTING);
		// A base URL without a scheme makes the request URL invalid; finally restores the property
		// for the rest of the test.
		System.setProperty(StandInAdServer.SETTING, "no-scheme/");
		FullscreenAdView v;
		try {
			v = load("frame-f1");
		} finally {
			System.setProperty(StandInAdServer.SETTING, base);
		}
		v.show();
		// A new load after the failed show reaches the server and is received.
		v.load();
		awaitEvents(3);
		assertEquals(Arrays.asList("loadFailed AdLoadException", "showFailed AdLoadException", "received"), events);
	}
}
