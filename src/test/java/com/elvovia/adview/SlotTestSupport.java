package com.elvovia.adview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Waits that keep running main-thread posts, and a listener that records what reached it. */
final class SlotTestSupport {
    static void waitFor(Callable<Boolean> condition) throws Exception {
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
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onAdError(FiveAd ad, ErrorCode error) {
            events.add(Looper.myLooper() == Looper.getMainLooper() ? error.name() : "off-main");
        }

        @Override
        public void onAdLoad(FiveAd ad) {
            events.add(Looper.myLooper() == Looper.getMainLooper() ? "load" : "off-main");
        }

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
