/*
 * Runs the two-step load on a fresh thread for each load call: it GETs and parses the frame, then
 * GETs and parses the ad using that frame. Any Exception in a step ends in that step's failure
 * callback. Every outcome is posted to the main looper and dropped there if stop has been called.
 * Subclasses supply the two parsers and the three callbacks.
 */
package net.valmedex.internal.request;

import android.os.Handler;
import android.os.Looper;

import java.net.URL;

import org.json.JSONObject;

/**
 * GETs the frame settings, then the ad, off the main thread and answers on the main thread until
 * stopped: a frame that fails ends in onFrameFailed, an ad that fails in onAdFailed with the frame.
 */
public abstract class FrameAdLoader<F, A> {

    private final URL frameUrl;
    private final URL requestUrl;
    /**
     * Bound to the main looper, so callbacks run on the main thread whatever thread called load.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by stop and read inside posted runnables; volatile makes the write visible to the
     * main thread.
     */
    private volatile boolean stopped;

    protected FrameAdLoader(URL frameUrl, URL requestUrl) {
        this.frameUrl = frameUrl;
        this.requestUrl = requestUrl;
    }

    protected abstract F parseFrame(JSONObject json) throws Exception;

    protected abstract A parseAd(JSONObject json) throws Exception;

    protected abstract void onFrameFailed(Exception e);

    protected abstract void onAdFailed(F frame, Exception e);

    protected abstract void onAdLoaded(F frame, A ad);

    public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final F frame;
                try {
                    frame = parseFrame(new JSONObject(HttpGet.get(frameUrl)));
                } catch (final Exception e) {
                    answer(new Runnable() {
                        @Override
                        public void run() {
                            onFrameFailed(e);
                        }
                    });
                    // Without this return, the ad would be requested with no frame.
                    return;
                }
                try {
                    final A ad = parseAd(new JSONObject(HttpGet.get(requestUrl)));
                    answer(new Runnable() {
                        @Override
                        public void run() {
                            onAdLoaded(frame, ad);
                        }
                    });
                } catch (final Exception e) {
                    answer(new Runnable() {
                        @Override
                        public void run() {
                            onAdFailed(frame, e);
                        }
                    });
                }
            }
        }).start();
    }

    private void answer(final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the answer runs, not when it is posted, so an answer queued before
                // stop is still dropped; the GETs themselves are never interrupted.
                if (!stopped) {
                    answer.run();
                }
            }
        });
    }

    protected void stop() {
        stopped = true;
    }
}
