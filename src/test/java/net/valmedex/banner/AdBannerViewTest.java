/*
 * Checks AdBannerView under an xhdpi configuration, with a new activity for each view. The view
 * helper wires a banner listener and an AdOptions whose click callback collects the banners it is
 * given, while data and ad build fixtures with a 160 by 25 size and fixed impression URLs. Tests
 * cover how creative or filler HTML is sized and wrapped, what reset clears, and how the WebView
 * client handles link taps.
 */
package net.valmedex.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebViewClient;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.valmedex.banner.model.AdData;
import net.valmedex.banner.model.AdInfo;
import net.valmedex.banner.view.AdBannerView;
import net.valmedex.internal.model.AdSize;
import net.valmedex.listener.AdBannerListener;
import net.valmedex.listener.AdOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// xhdpi: density 2, display 640x940 px.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class AdBannerViewTest {

    /**
     * Each onAdClicked call appends the banner it was given, so the size of the list is the number
     * of reported taps.
     */
    private final List<AdBannerListener> clicks = new ArrayList<>();
    private final AdBannerListener banner = new AdBannerListener() {
    };
    private Activity activity;

    private AdBannerView view(boolean adjustBannerSize) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new AdBannerView(activity, banner, new AdOptions() {
            @Override
            public void onAdClicked(AdBannerListener adView) {
                clicks.add(adView);
            }
        }, adjustBannerSize);
    }

    private static AdData data(boolean hasFiller) throws Exception {
        // The first argument is put in front of the shown HTML, so loaded data reads <p> followed
        // by the creative or the filler.
        return new AdData("<p>", new AdSize(160, 25), hasFiller, "filler", new URL("http://h/slot-imp"));
    }

    private static AdInfo ad() throws Exception {
        return new AdInfo(new AdInfo.Creative("ad", new URL("http://h/ad-imp")));
    }

    @Test
    public void loadAdDataShowsCreativeSizedInPixelsOrToTheShortSide() throws Exception {
        AdBannerView v = view(false);
        // Without adjustment, the 160 by 25 size is scaled by density 2 to 320 by 50 pixels.
        v.loadAdData(data(false), ad());
        assertEquals("<p>ad", shadowOf(v).getLastLoadDataWithBaseURL().data);
        assertEquals(320, v.getLayoutParams().width);
        assertEquals(50, v.getLayoutParams().height);
        assertTrue(v.isLoaded());
        assertEquals("http://h/ad-imp", v.getImpressionUrl().toString());

        // With adjustment, the width becomes the 640 px short side and the height keeps the ratio:
        // 640 / 160 = 4, and 25 × 4 = 100.
        AdBannerView adjusted = view(true);
        adjusted.loadAdData(data(false), ad());
        assertEquals(640, adjusted.getLayoutParams().width);
        assertEquals(100, adjusted.getLayoutParams().height);
        assertEquals("<p><div style=\"zoom:2.0\">ad</div>", shadowOf(adjusted).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void fillerLoadsOnlyWhenPresentAndResetClearsState() throws Exception {
        AdBannerView v = view(false);
        // Without a filler, nothing is loaded and the view stays unloaded, yet it reports the
        // slot's impression URL.
        v.loadFillerData(data(false));
        assertNull(shadowOf(v).getLastLoadDataWithBaseURL());
        assertFalse(v.isLoaded());
        assertEquals("http://h/slot-imp", v.getImpressionUrl().toString());

        v.loadFillerData(data(true));
        assertEquals("<p>filler", shadowOf(v).getLastLoadDataWithBaseURL().data);
        assertTrue(v.isLoaded());

        // A tap sets the click flag, so reset is shown to clear it along with the loaded state and
        // the impression URL.
        shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, "http://h/landing");
        v.reset();
        assertFalse(v.isLoaded());
        assertNull(v.getImpressionUrl());
        assertFalse(v.getAndInitClickFlag());
    }

    @Test
    public void linkCountsTapAndOpensViewUnlessMarked() {
        AdBannerView v = view(false);
        WebViewClient client = shadowOf(v).getWebViewClient();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The package manager is given an activity that handles ACTION_VIEW on the landing URL.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://h/landing")), browser);

        // Returning true keeps the WebView from loading the link; the view reports the banner to
        // onAdClicked and starts an ACTION_VIEW activity.
        assertTrue(client.shouldOverrideUrlLoading(v, "http://h/landing"));
        assertEquals(1, clicks.size());
        assertEquals(banner, clicks.get(0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://h/landing", started.getDataString());
        // getAndInitClickFlag returns the flag and clears it, so the second call gives false.
        assertTrue(v.getAndInitClickFlag());
        assertFalse(v.getAndInitClickFlag());

        // A URL carrying zucks_dncb=1 is still intercepted, but it reports no click and leaves the
        // flag clear.
        assertTrue(client.shouldOverrideUrlLoading(v, "http://h/landing?zucks_dncb=1"));
        assertEquals(1, clicks.size());
        assertFalse(v.getAndInitClickFlag());
    }
}
