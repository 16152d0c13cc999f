/*
 * Two public mutable booleans, named for cache presence and forced reload.
 */
package com.elvovia.a.a.flags;

public final class LoadFlags {
    public boolean hasCache;

    public boolean forceReload;
}
