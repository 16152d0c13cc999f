/*
 * Each fetch starts its own thread and reports once through the listener; cancel mutes every
 * pending and later delivery from this instance, since the flag is never reset.
 */
package net.valmedex.internal.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import net.valmedex.internal.model.AdvertisingId;

/**
 * Reads the advertising id off the main thread and delivers it on the main thread unless
 * cancelled. When it cannot be read, the default id is delivered.
 */
public class AdvertisingIdProvider {

    public interface AdvertisingIdListener {
        void onAdvertisingIdReceived(AdvertisingId advertisingId);
    }

    /**
     * Volatile, so a write by cancel is seen by the check that runs in the main-thread runnable.
     */
    private volatile boolean cancelled;

    public void fetch(final Context context, final AdvertisingIdListener listener) {
        // Only the application context reaches the worker thread, so the caller's Activity is not
        // held while the lookup blocks.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingId id;
                try {
                    // This call blocks and is not allowed on the main thread, which is why it runs
                    // on the worker.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    id = new AdvertisingId(info.getId(), info.isLimitAdTrackingEnabled());
                } catch (Exception e) {
                    // Any exception, including Play services being unavailable, falls back here
                    // instead of reaching the listener.
                    id = AdvertisingId.createDefault();
                }
                final AdvertisingId result = id;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            listener.onAdvertisingIdReceived(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }
}
