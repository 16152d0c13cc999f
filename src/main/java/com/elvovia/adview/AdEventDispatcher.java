package com.elvovia.adview;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts errors and loads to the main thread. The null check runs when the post executes; nothing is
 * delivered without both an ad and a listener.
 */
final class AdEventDispatcher {
    FiveAd ad = null;
    FiveAdListener listener = null;
    private final Handler handler;

    private AdEventDispatcher() {
        super();
        handler = new Handler(Looper.getMainLooper());
    }

    AdEventDispatcher(final FiveAd ad, final FiveAdListener listener) {
        this();
        this.ad = ad;
        this.listener = listener;
    }

    final void dispatchError(final FiveAdListener.ErrorCode error) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (ad != null && listener != null) {
                    listener.onAdError(ad, error);
                }
            }
        });
    }

    final void dispatchLoad() {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (ad != null && listener != null) {
                    listener.onAdLoad(ad);
                }
            }
        });
    }
}
