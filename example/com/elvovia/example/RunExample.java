/*
 * Starts the local ad server, builds and sets up ExampleActivity under Robolectric, and waits
 * until five result lines are in. It then shows and closes the interstitial and fullscreen ads,
 * and waits for the fullscreen impression request to reach the server. Finally it prints each
 * slot's state, the banner's state, the recorded callback lines and every request the server
 * received, and stops the server in finally even if a step throws.
 */
package com.elvovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvovia.adview.FiveAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInAdServer;

/**
 * Runs the example under Robolectric against the stand-in ad server and prints what each view
 * reached. It is run from the README, not as part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        StandInAdServer server = StandInAdServer.start();
        try {
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // The count of five matches one line from each of the activity's five listeners.
            awaitResults(activity, 5);
            activity.interstitialView.show();
            activity.interstitialView.close();
            activity.fullscreenView.show();
            activity.fullscreenView.close();
            // Waits up to 5000 for a request to /imp/frame-f1, so that request is among those
            // printed below.
            server.await("/imp/frame-f1", 5000);

            System.out.println("== Example against the stand-in ad server at " + server.baseUrl());
            printSlot(activity.slotView);
            printSlot(activity.emptySlotView);
            System.out.println("banner: loaded " + activity.bannerView.isLoaded()
                    + ", impression URL " + activity.bannerView.getImpressionUrl());
            for (String line : activity.results) {
                System.out.println(line);
            }
            System.out.println("== What the stand-in server received");
            for (StandInAdServer.Recorded r : server.requests()) {
                System.out.println(r);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Prints a slot view's state, creative type, advertiser, ad parameter and measured size on one
     * line.
     */
    private static void printSlot(FiveAdView view) {
        // Both specs are 0, which is UNSPECIFIED mode, so the view reports its preferred size; no
        // layout pass runs here, so the measured size would otherwise stay 0x0.
        view.measure(0, 0);
        System.out.println("slot " + view.getSlotId() + ": state " + view.getState()
                + ", creative " + view.getCreativeType()
                + ", advertiser \"" + view.getAdvertiserName() + "\""
                + ", ad parameter " + view.getAdParameter()
                + ", measured " + view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }

    /**
     * Makes at most 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds in
     * all. It returns early once count lines are in and returns quietly on timeout, so the output
     * shows whatever did arrive.
     */
    private static void awaitResults(ExampleActivity activity, int count) throws InterruptedException {
        for (int i = 0; i < 1000 && activity.results.size() < count; i++) {
            // Under Robolectric, tasks posted to the main looper run only when it is idled, so
            // callbacks delivered through the main thread land here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
