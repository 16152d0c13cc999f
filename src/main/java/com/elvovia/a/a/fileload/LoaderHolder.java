/*
 * Holds a mutable FileLoader reference, which FileCacheHolder.getPath reads.
 */
package com.elvovia.a.a.fileload;

public final class LoaderHolder {
    public FileLoader loader;
}
