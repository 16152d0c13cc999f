/*
 * Checks successful slot loads through FiveAdView against the local ad server, using the play
 * helper from SlotTestSupport. It covers the listener event, view state and ad request query after
 * a load, and the measured size and child views of the laid-out ad. It also covers how
 * AdSdk.isEnabled chooses among its sources, and that a looping slideshow advances only while the
 * view is in a window.
 */
package com.elvovia.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovia.adview.core.model.SdkSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SlotAdLoadTest extends SlotTestSupport {
    @Test
    public void playLoadsTheSlotAdAndLaysItOutAtItsAspectRatio() throws Exception {
        Recorder recorder = new Recorder();
        FiveAdView view = play("five-main", recorder);

        assertEquals("[load]", recorder.events.toString());
        assertEquals(AdState.LOADED, view.getState());
        assertEquals("param-main", view.getAdParameter());
        assertEquals("Acme Foods", view.getAdvertiserName());
        assertEquals(CreativeType.IMAGE, view.getCreativeType());
        // The server records each /ad request's query; slot_id and sound are checked together.
        Map<String, String> query = server.requests("/ad").get(0).query;
        assertTrue(query.containsKey("app_id")); // the id the first initialize() gave
        assertEquals("five-main/true", query.get("slot_id") + "/" + query.get("sound"));

        // Measuring with unspecified specs gives the 320 width passed to the FiveAdView
        // constructor, and 320 × 9 / 16 = 180 for the height.
        view.measure(0, 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        assertEquals(320, view.getMeasuredWidth());
        assertEquals(180, view.getMeasuredHeight());
        // items in zOrder: the image (0), the countdown (1), the text (2)
        AdLayout layout = view.adViewImpl.adView;
        assertEquals(3, layout.getChildCount());
        Bitmap image = ((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals("16x9", image.getWidth() + "x" + image.getHeight());
        assertTrue(layout.getChildAt(1) instanceof CountdownLayout);
        assertEquals("Fresh\nbread", ((TextView) layout.getChildAt(2)).getText().toString());
        assertEquals(200, layout.getChildAt(2).getWidth()); // 10 of 16 content units on 320px
    }

    @Test
    public void isEnabledTakesTheSettingThenTheAdConfigThenTheServerFlagsThenTrue() throws Exception {
        AdSdk sdk = AdSdk.getInstance();
        // Reflection reaches the private enabledState so the test can change the setting and reset
        // it in finally.
        Field field = AdSdk.class.getDeclaredField("enabledState");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        AtomicReference<SdkSettings.Enabled> setting = (AtomicReference<SdkSettings.Enabled>) field.get(sdk);
        AdDependencies deps = sdk.adSdkConfig;
        AdRequestor shared = deps.requestor;
        try {
            deps.requestor = new SdkAdRequestor(deps.infoProvider, deps.requestFactory);
            // With no setting, no ad config and no flags, the result is true.
            assertTrue(sdk.isEnabled());

            play("five-quiet", new Recorder()); // flags: hasCache false
            // Once flags have arrived, they decide when neither a setting nor a config is present.
            assertFalse(sdk.isEnabled());

            AdConfigHolder config = new AdConfigHolder();
            config.enabled = SdkSettings.Enabled.ENABLED;
            deps.adRef.set(config);
            // An ENABLED config in adRef outranks the flags; with UNSPECIFIED the result is false,
            // which the flags also give.
            assertTrue(sdk.isEnabled());
            config.enabled = SdkSettings.Enabled.UNSPECIFIED;
            assertFalse(sdk.isEnabled());

            config.enabled = SdkSettings.Enabled.ENABLED;
            // The SDK setting outranks the config: DISABLED wins over an ENABLED config.
            setting.set(SdkSettings.Enabled.DISABLED);
            assertFalse(sdk.isEnabled());
        } finally {
            // AdSdk is a shared singleton, so its setting, config and requestor are restored for
            // later tests in the same sandbox.
            setting.set(SdkSettings.Enabled.UNSPECIFIED);
            deps.adRef.set(null);
            deps.requestor = shared;
        }
    }

    @Test
    public void htmlItemOfALoadedAdIsShownAndALoopingAnimationStopsOffTheWindow() throws Exception {
        FiveAdView view = play("five-html", new Recorder());
        // Setting the view as the activity's content puts it in a window, which the slideshow
        // needs in order to run.
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(view);
        view.measure(0, 0);
        AdLayout layout = view.adViewImpl.adView;
        assertEquals(2, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof WebView);

        FrameLayout slideshow = (FrameLayout) layout.getChildAt(1);
        View frame = slideshow.getChildAt(0);
        // 100 ms of main-looper time is enough for the slideshow to swap its first child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotSame(frame, slideshow.getChildAt(0)); // it runs while on the window

        // After removal, one idle lets the slideshow settle, and the child then stays the same
        // through another 100 ms.
        ViewUtils.removeFromParent(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        frame = slideshow.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(frame, slideshow.getChildAt(0));
    }
}
