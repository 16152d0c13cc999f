/*
 * Loads slot ads on one background thread, one load at a time. Each load builds the ad URL from
 * the slot id and the sound flag, fetches and parses the ad JSON, stores the load flags from the
 * latest good parse, downloads every image the layout names into the request's file cache, and
 * then calls onLoaded or onError on that thread. The first failing step ends the load with an
 * ErrorCode. isReady and getConfig read the shared flags from other threads.
 */
package com.elvovia.adview;

import com.elvovia.a.a.fileload.ResourceNames;
import com.elvovia.a.a.flags.LoadFlags;
import com.elvovia.adview.core.AdDataHolder;
import com.elvovia.adview.core.AdRequest;
import com.elvovia.adview.core.ErrorCode;
import com.elvovia.adview.core.FiveError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Loads a slot's ad on its own thread: the ad JSON, then every image its layout names into the
 * request's file cache, then the callback.
 */
final class SdkAdRequestor implements AdRequestor {
    private final AdInfoProvider infoProvider;
    private final RequestFactory requestFactory;
    /**
     * With a single thread, loads run in submission order, and a second load waits until the first
     * has finished downloading all of its images.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * This stays null until the first successful parse and then holds the flags from the most
     * recent one; it is atomic because it is written on the executor thread and read on others.
     */
    private final AtomicReference<LoadFlags> flags = new AtomicReference<LoadFlags>(null);

    SdkAdRequestor(AdInfoProvider infoProvider, RequestFactory requestFactory) {
        this.infoProvider = infoProvider;
        this.requestFactory = requestFactory;
    }

    @Override
    public void requestAdWithSound(final AdListener tracker, final AdRequest request, final AdCallback cb) {
        // This is the same load as requestAd, but with sound=true in the URL.
        load(request, true, cb);
    }

    @Override
    public void requestAd(final AdRequest request, final AdCallback cb) {
        load(request, false, cb);
    }

    // Ready once an earlier ad has been loaded.
    @Override
    public boolean isReady() {
        return flags.get() != null;
    }

    @Override
    public LoadFlags getConfig() {
        return flags.get();
    }

    private void load(final AdRequest request, final boolean sound, final AdCallback cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each load gets a fresh holder, so an earlier ad's data never leaks into a failed
                // later load.
                AdDataHolder holder = new AdDataHolder();
                FiveError error = fetch(request, sound, holder);
                if (error == null) {
                    cb.onLoaded(holder);
                } else {
                    cb.onError(error);
                }
            }
        });
    }

    /**
     * Returns null on success or the first error. Because the map keeps insertion order, the URL
     * ends in &slot_id=five-main&sound=false for a silent load of that slot.
     */
    private FiveError fetch(AdRequest request, boolean sound, AdDataHolder holder) {
        Map<String, String> extra = new LinkedHashMap<String, String>();
        extra.put("slot_id", request.slotId);
        extra.put("sound", String.valueOf(sound));
        HttpResponse response = requestFactory.create(infoProvider.buildUrl(extra), null);
        // 204 is checked first because success is true only for 200, so a 204 would otherwise be
        // reported as NETWORK_ERROR instead of NO_FILL.
        if (response.status == HttpURLConnection.HTTP_NO_CONTENT) {
            return new FiveError(ErrorCode.NO_FILL);
        }
        if (!response.success) {
            return new FiveError(ErrorCode.NETWORK_ERROR, "ad request: HTTP " + response.status, null);
        }
        try {
            // The body is non-null here, because HttpResponse carries a body only on 200.
            JSONObject json = new JSONObject(new String(response.body, "UTF-8"));
            holder.data = AdDataParser.parse(json);
            // Flags are set only after parse succeeds, so unreadable ad data leaves isReady as it
            // was.
            flags.set(AdDataParser.flags(json));
        } catch (JSONException | IllegalArgumentException | IOException e) {
            return new FiveError(ErrorCode.AD_DATA_UNREADABLE, null, e);
        }
        // Images are fetched in imageUrls order, and the first failed download ends the load while
        // files already written stay in the cache.
        for (String url : AdDataParser.imageUrls(holder.data.layout)) {
            HttpResponse image = requestFactory.create(url, null);
            if (!image.success) {
                return new FiveError(ErrorCode.NETWORK_ERROR, "image " + url + ": HTTP " + image.status, null);
            }
            // The cache file is named from the image URL through ResourceNames, inside the store
            // the request carries.
            File file = new File(request.store.getPath(ResourceNames.buildFileName(
                    new com.elvovia.adview.internal.model.AdRequest(url, false))));
            try {
                // The result of mkdirs is not checked; a directory that could not be made shows up
                // as an IOException from FileOutputStream.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                out.write(image.body);
                out.close();
            } catch (IOException e) {
                return new FiveError(ErrorCode.FIVE_DIRECTORY_SAVE_DATA_IO_EXCEPTION, "File path: " + file, e);
            }
        }
        return null;
    }
}
