/*
 * Resolves a name to an absolute path through the held loader's directory.
 */
package com.elvovia.a.a.fileload;

public final class FileCacheHolder {
    public LoaderHolder cache;

    public final String getPath(final String name) {
        return this.cache.loader.getFile(name).getAbsolutePath();
    }
}
