/*
 * Connects one AdLayout to the AdController that loads into it, taking the controller's services
 * from the shared AdDependencies. The container asks it for a height scaled to a given width,
 * which depends on the controller's state and the layout's ad size. load forwards to the
 * controller and passes this object as the slot host.
 */
package com.elvovia.adview;

import android.content.Context;

import com.elvovia.adview.core.model.layout.ViewSize;
import com.elvovia.adview.core.loader.AdLoader;
import com.elvovia.adview.core.loader.ImageLoader;
import com.elvovia.a.a.d.constants.AdConstants;
import com.elvovia.a.a.flags.LoadFlags;
import com.elvovia.a.a.result.ResultUtils;

class AdViewImpl implements AdSlotHost {
    private static final String TAG = "com.elvovia.a.ah";
    private static final AdSize DEFAULT_TYPE = AdSize.CUSTOM_LAYOUT;

    private final Context context;
    final AdLayout adView;
    final AdController adController;
    private final AdConstants constants;
    private final AdPlacement adPlacement;
    private final AdLoader adLoader;
    private final ResultUtils resultUtils;
    private final AdOptions options;
    private final ImageLoader imageLoader;
    private final LoadFlags loadFlags;
    private final boolean isLoaded;

    /**
     * Example: width 640 with a loaded 320x180 ad gives 640*180/320 = 360; an ad that is not
     * loaded or has no size gives 0. Integer division truncates the result.
     */
    final int getScaledHeight(final int width) {
        ViewSize size = adView.size;
        if (adController.getState() == AdState.LOADED && size != null) {
            return width * size.height / size.width;
        }
        return 0;
    }

    AdViewImpl(final Context context, final String slotId, final AdLayout adView,
               final AdDependencies dependencies) {
        this.context = context;
        this.adView = adView;
        constants = dependencies.constants;
        adPlacement = dependencies.placement;
        adLoader = dependencies.loader;
        resultUtils = dependencies.resultUtils;
        options = dependencies.options;
        imageLoader = dependencies.imageLoader;
        // The controller receives dependencies.enabled as autoPlay.
        adController = new AdController(this.context, dependencies.config,
                slotId, DEFAULT_TYPE, adView, dependencies.requestor, dependencies.infoProvider,
                dependencies.tracker, dependencies.imageLoader, dependencies.enabled);
        // Captured once at construction.
        loadFlags = dependencies.requestor.getConfig();
        isLoaded = true;
    }

    /**
     * A playWithSound value of true selects the requestor path that also receives the tracker.
     */
    final void load(final boolean playWithSound) {
        adController.load(playWithSound, this);
    }
}
