/*
 * Wraps Android debug logging under a tag fixed at construction from the given class's simple
 * name.
 */
package net.valmedex.log;

import android.util.Log;

public class Logger {

    private final String tag;

    public Logger(Class<?> clazz) {
        this.tag = clazz.getSimpleName();
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void debug(String msg, Throwable t) {
        Log.d(tag, msg, t);
    }
}
