/*
 * Sets up a host game activity that shows one of each kind of ad the SDK offers and records what
 * each one reaches. It initializes the SDK with an app id, then places two slot views, loads a
 * banner from inline markup, loads an interstitial and a fullscreen ad, and asks the mediation
 * custom event for a banner. Every listener callback appends one line to results through the
 * synchronized record method, and the runner polls and prints those lines. The view fields keep
 * each ad so the runner can show, close and inspect them after onCreate returns.
 */
package com.elvovia.example;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elvovia.adview.AdSdk;
import com.elvovia.adview.FiveAd;
import com.elvovia.adview.FiveAdListener;
import com.elvovia.adview.FiveAdView;
import com.elvovia.dfpfivemediator.DfpFiveCustomEvent;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import net.selrorio.interstitial.fullscreen.FullscreenAdView;
import net.valmedex.banner.model.AdData;
import net.valmedex.banner.model.AdInfo;
import net.valmedex.banner.view.AdBannerView;
import net.valmedex.interstitial.InterstitialAdView;
import net.valmedex.listener.AdOptions;
import net.valmedex.listener.InterstitialCallback;
import net.valmedex.listener.InterstitialListener;

import org.cocos2dx.cpp.AppActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's example: a host game's activity that initializes the SDK, places a slot ad view
 * (and one for a slot with no ad), a banner, an interstitial and a fullscreen ad, and asks the
 * mediation custom event for a banner. What each one reaches is kept in results.
 */
public class ExampleActivity extends AppActivity {
    /**
     * The mediation request below also passes this id as five_slot_id, so the slot view and the
     * mediated banner ask for the same slot.
     */
    static final String FILLED_SLOT = "five-main";
    static final String EMPTY_SLOT = "five-empty";

    /**
     * Written only through record, one line per callback in arrival order; the runner reads its
     * size to know when loading is done.
     */
    final List<String> results = new ArrayList<>();
    FiveAdView slotView;
    FiveAdView emptySlotView;
    AdBannerView bannerView;
    InterstitialAdView interstitialView;
    FullscreenAdView fullscreenView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);

        AdSdk.initialize(this, "example-app");
        // Placement order is layout order: the FILLED_SLOT view on top, then the EMPTY_SLOT view,
        // then the banner.
        slotView = placeSlot(root, FILLED_SLOT);
        emptySlotView = placeSlot(root, EMPTY_SLOT);

        // The anonymous AdOptions overrides nothing.
        bannerView = new AdBannerView(this, null, new AdOptions() {
        }, false);
        // This is the same system property and fallback that SdkInfoProvider.server reads, so the
        // banner's image and impression URLs point at the server the SDK's own requests go to; the
        // base must end in a slash because paths are appended to it directly.
        String base = System.getProperty("adnetwork.server", "http://sdk.adnetwork.example/");
        try {
            // The banner is 320x50 with a viewport meta tag as markup; its creative is an img tag
            // for {base}img/banner.png and its impression URL is {base}imp/banner.
            bannerView.loadAdData(
                    new AdData("<meta name=\"viewport\" content=\"width=device-width\">",
                            new net.valmedex.internal.model.AdSize(320, 50), false, null, null),
                    new AdInfo(new AdInfo.Creative("<img src=\"" + base + "img/banner.png\">",
                            new URL(base + "imp/banner"))));
        } catch (MalformedURLException e) {
            // new URL fails only for an unusable base, and the checked exception is rethrown
            // unchecked so onCreate stops rather than showing a banner with no impression URL.
            throw new IllegalStateException(e);
        }
        // Added once loaded: loading sets the banner's size as its layout params.
        root.addView(bannerView);
        bannerView.show();

        // The interstitial uses frame id frame-i1; each of the three callbacks records one line,
        // and the runner calls show and close later.
        interstitialView = new InterstitialAdView(this, "frame-i1", new InterstitialCallback() {
            @Override
            public void onAdReceived() {
                record("interstitial: received");
            }

            @Override
            public void onAdLoadFailed(Exception e) {
                record("interstitial: load failed " + e);
            }

            @Override
            public void onAdShowing() {
                record("interstitial: showing");
            }
        });
        interstitialView.load();

        // The fullscreen ad takes an InterstitialListener rather than an InterstitialCallback but
        // records the same three events, under frame id frame-f1.
        fullscreenView = new FullscreenAdView(this, "frame-f1", new InterstitialListener() {
            @Override
            public void onAdReceived() {
                record("fullscreen: received");
            }

            @Override
            public void onAdLoadFailed(Exception e) {
                record("fullscreen: load failed " + e);
            }

            @Override
            public void onAdShowing() {
                record("fullscreen: showing");
            }
        });
        fullscreenView.load();

        // The custom event gets its slot only from these server parameters, under the key
        // five_slot_id.
        Bundle serverParameters = new Bundle();
        serverParameters.putString("five_slot_id", FILLED_SLOT);
        // The event object is not kept in a field; the request carries a 320x50 size and null for
        // the remaining arguments.
        new DfpFiveCustomEvent().requestBannerAd(this, new CustomEventBannerListener() {
            @Override
            public void onAdLoaded(View view) {
                // The loaded view is cast to FiveAdView, so a view of any other class would throw
                // ClassCastException inside this callback.
                record("mediation: banner loaded, " + ((FiveAdView) view).getLogicalWidth() + "px wide");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                record("mediation: failed to load, code " + errorCode);
            }
        }, null, new AdSize(320, 50), null, serverParameters);
    }

    /**
     * Creates a 320-wide FiveAdView for slotId whose listener records a load or an error tagged
     * with the slot id, adds it to root, starts play, and returns it so the caller can keep it.
     */
    private FiveAdView placeSlot(LinearLayout root, final String slotId) {
        FiveAdView view = new FiveAdView(this, slotId, 320);
        view.setListener(new FiveAdListener() {
            @Override
            public void onAdLoad(FiveAd ad) {
                record("slot " + slotId + ": loaded");
            }

            @Override
            public void onAdError(FiveAd ad, ErrorCode error) {
                record("slot " + slotId + ": error " + error);
            }
        });
        root.addView(view);
        view.play();
        return view;
    }

    /**
     * Synchronized because callbacks can arrive on different threads, and unsynchronized adds to
     * an ArrayList could lose lines or corrupt it.
     */
    synchronized void record(String line) {
        results.add(line);
    }
}
