package com.elvovia.adview.core.loader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elvovia.a.a.fileload.CachedData;
import com.elvovia.a.a.fileload.FileCacheHolder;
import com.elvovia.a.a.fileload.ResourceNames;
import com.elvovia.a.a.result.Result;
import com.elvovia.adview.internal.model.AdRequest;
import com.elvovia.adview.model.resource.ImageData;

/**
 * Builds image views from the file cache only; the requestor has stored every image before the ad
 * is loaded. Returns null when the image is not in the cache.
 */
public final class ImageLoader {
    private final FileCacheHolder store;

    public ImageLoader(FileCacheHolder store) {
        this.store = store;
    }

    public ImageView loadImage(Context context, String url) {
        // Only the file cache is read, under the name built from the URL with useRes5Prefix false;
        // no network fetch is made, so a miss returns null.
        Result<CachedData> result = store.cache.loader.loadData(ResourceNames.buildFileName(new AdRequest(url, false)));
        if (!result.success) {
            return null;
        }
        ImageView view = new ImageView(context);
        // Decodes only the first length bytes of the cached buffer.
        view.setImageBitmap(BitmapFactory.decodeByteArray(result.value.data, 0, result.value.length));
        return view;
    }

    public ImageView load(Context context, ImageData imageData) {
        return loadImage(context, imageData.url);
    }
}
