/*
 * Pairs a byte buffer with its length; only this package constructs it.
 */
package com.elvovia.a.a.fileload;

public final class CachedData {
    public final byte[] data;
    public final int length;

    CachedData(final byte[] data, final int length) {
        this.data = data;
        this.length = length;
    }
}
