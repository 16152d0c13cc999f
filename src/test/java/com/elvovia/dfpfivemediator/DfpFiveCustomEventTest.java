/*
 * Checks that DfpFiveCustomEvent answers a banner request through the host listener, with a local
 * ad server behind it. The host listener stores either the loaded view or the integer error code
 * in answers, and request waits for the first answer by idling the main looper. Tests cover a
 * filled slot, an empty slot, a request without server parameters, and how each
 * FiveAdListener.ErrorCode maps to the host's AdRequest error groups.
 */
package com.elvovia.dfpfivemediator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.elvovia.adview.AdSdk;
import com.elvovia.adview.FiveAdListener;
import com.elvovia.adview.FiveAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class DfpFiveCustomEventTest {
    private StandInAdServer server;
    private AppActivity activity;
    private final List<Object> answers = new ArrayList<>();
    private final CustomEventBannerListener host = new CustomEventBannerListener() {
        @Override
        public void onAdLoaded(View view) {
            answers.add(view);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            answers.add(errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInAdServer.start();
        // The request runs against this AppActivity, whose screenWidth sets the banner width
        // checked below.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AdSdk.initialize(activity, "app-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null slot id leaves the server parameters null, so no five_slot_id key is sent.
     */
    private void request(String slotId) throws Exception {
        Bundle serverParameters = null;
        if (slotId != null) {
            serverParameters = new Bundle();
            serverParameters.putString("five_slot_id", slotId);
        }
        new DfpFiveCustomEvent().requestBannerAd(activity, host, null, new AdSize(320, 50), null, serverParameters);
        // Polls up to 1000 times at 10 ms, about ten seconds, and returns even with no answer, so
        // a timeout shows up as a failed assertion.
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void filledSlotReachesTheHostAsABanner() throws Exception {
        request("five-main");
        assertEquals(1, answers.size());
        FiveAdView banner = (FiveAdView) answers.get(0);
        assertEquals("five-main", banner.getSlotId());
        // The banner's logical width is 80 percent of screenWidth, truncated to an int.
        assertEquals((int) (activity.screenWidth * 0.8), banner.getLogicalWidth());
        assertEquals("param-main", banner.getAdParameter());
    }

    @Test
    public void emptySlotFailsWithNoFill() throws Exception {
        request("five-empty");
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, answers.get(0));
        assertEquals("five-empty", server.requests("/ad").get(0).query.get("slot_id"));
    }

    @Test
    public void requestWithoutExtrasAsksForTheDefaultSlot() throws Exception {
        request(null);
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, answers.get(0));
        // Without extras, the default slot id is requested, and the test expects it to come back
        // unfilled.
        assertEquals(DfpFiveCustomEvent.defaultSlotId, server.requests("/ad").get(0).query.get("slot_id"));
    }

    @Test
    public void errorCodesMapOntoTheHostsGroups() throws Exception {
        request("five-main");
        // The listener that the custom event installed on the banner is called directly with every
        // code.
        FiveAdListener listener = ((FiveAdView) answers.get(0)).getListener();
        answers.clear();
        // values() follows declaration order, so the expected list lines up with the enum.
        for (FiveAdListener.ErrorCode code : FiveAdListener.ErrorCode.values()) {
            listener.onAdError(null, code);
        }
        int noFill = AdRequest.ERROR_CODE_NO_FILL;
        int network = AdRequest.ERROR_CODE_NETWORK_ERROR;
        int invalid = AdRequest.ERROR_CODE_INVALID_REQUEST;
        int internal = AdRequest.ERROR_CODE_INTERNAL_ERROR;
        // In FiveAdListener.ErrorCode order.
        assertEquals(Arrays.<Object>asList(network, noFill, noFill, invalid, internal, internal, noFill,
                invalid, invalid, noFill, internal, internal), answers);
    }
}
