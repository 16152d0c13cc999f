/*
 * Posts one-off tasks to the main thread, reporting any exception instead of letting it escape,
 * and sets a player's volume by reflection.
 */
package com.elvovia.adview;

import android.os.Handler;
import android.os.Looper;

class MainThreadRunner {
    // メインスレッドで任意のタスクを単発実行するためのクラス
    private static final String TAG = "com.elvovia.a.s";
    private static int volumeLevel = AdDefaults.DEFAULT_VOLUME;

    interface ThrowingTask {
        void run() throws AdLoadException;
    }

    static void runOnMainThread(final String taskName, final ThrowingTask task) {
        // Each call creates a new Handler on the main looper; the task runs later, once the posted
        // message is handled.
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            final void doWork() {
                try {
                    task.run();
                } catch (AdLoadException th) {
                    ErrorReporter.reportError(th);
                } catch (Throwable th) {
                    ErrorReporter.reportError(th);
                }
            }
        });
    }

    static class VolumeController {
        private Object player;

        private static final String TAG = "com.elvovia.a.s$c";

        final void setVolume(Double value) throws AdLoadException {
            try {
                // Looks up setPlayerVolume(Double) on the player's runtime class; a missing
                // method, a null player or a failure inside the call is wrapped in
                // AdLoadException.
                player.getClass().getMethod("setPlayerVolume", Double.class).invoke(player, value);
            } catch (Throwable th) {
                throw new AdLoadException(th);
            }
        }
    }

    static class VolumeLevel {
        private static final String TAG = "com.elvovia.a.s$b";
        static final Double MUTE = Double.valueOf(0);
        static final Double FULL = Double.valueOf(1);
    }
}
