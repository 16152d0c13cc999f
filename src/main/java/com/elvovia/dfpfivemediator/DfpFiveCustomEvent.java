/*
 * Adapts the Five banner SDK to the Google Mobile Ads custom event banner contract.
 * requestBannerAd picks a slot id and builds a FiveAdView sized from the host activity. It then
 * attaches a listener that forwards a load to the mediation listener and maps each Five error to a
 * Google ad request error code, and finally calls play. onDestroy releases the view; pause and
 * resume do nothing.
 */
package com.elvovia.dfpfivemediator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.elvovia.adview.FiveAd;
import com.elvovia.adview.FiveAdListener;
import com.elvovia.adview.FiveAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.cocos2dx.cpp.AppActivity;

public class DfpFiveCustomEvent implements CustomEventBanner {
    /**
     * Slot id used when the extras bundle is null or has no five_slot_id entry.
     */
    static String defaultSlotId = "946854";

    private FiveAdView fiveAdView;

    AppActivity activity;

    /**
     * Requires context to be an AppActivity, because it is cast to read screenWidth;
     * serverParameter, adSize and adRequest are not read.
     */
    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter,
                                AdSize adSize, MediationAdRequest adRequest, Bundle bundle) {
        // slot idの取得
        String fiveSlotId = bundle == null ? null : bundle.getString("five_slot_id");
        if (fiveSlotId == null) {
            fiveSlotId = defaultSlotId;
        }

        // The width is 80% of the screen width, truncated to an int; the host activity is the
        // context the request arrives with.
        activity = (AppActivity) context;
        fiveAdView = new FiveAdView(context, fiveSlotId, (int)(activity.screenWidth * 0.8));
        // The listener is attached before play, so it is in place for the outcome of that call.
        fiveAdView.setListener(new FiveAdListener() {
            @Override
            public void onAdLoad(FiveAd ad) {
                listener.onAdLoaded((FiveAdView) ad);
            }

            @Override
            public void onAdError(FiveAd ad, ErrorCode type) {
                // getClass here names the anonymous listener class, not DfpFiveCustomEvent.
                Log.d(getClass().getName(), String.format("onFiveAdError: %s", type.toString()));
                Log.d("FIVE", "onFiveAdError");
                // Cases with no ad to show map to no fill, configuration problems map to invalid
                // request, and any code not listed maps to internal error.
                switch (type) {
                    case SUPPRESSED:
                    case UNSUPPORTED_OS_VERSION:
                    case NO_CACHED_AD:
                    case NO_FILL:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                        break;
                    case NETWORK_ERROR:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                        break;
                    case BAD_APP_ID:
                    case BAD_SLOT_ID:
                    case INVALID_STATE:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                        break;
                    default:
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        break;
                }
            }
        });
        fiveAdView.play();

    }

    @Override
    public void onDestroy() {
        // Only the view reference is cleared; activity stays set.
        fiveAdView = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
