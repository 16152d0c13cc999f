/*
 * Holds a single FileCacheHolder reference in a mutable package-private field.
 */
package com.elvovia.adview;

import com.elvovia.a.a.fileload.FileCacheHolder;

final class AdCache {
    FileCacheHolder store;
}
