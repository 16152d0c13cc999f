/*
 * Builds the ad request URL from the frame id, app package, advertising id, flags, network and
 * placements, URL-encoding each string value as UTF-8.
 */
package net.valmedex.internal.request.url;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import net.valmedex.internal.model.AdvertisingId;
import net.valmedex.internal.type.AdNetwork;

public class AdRequestUrlBuilder {

    /**
     * Can be overridden with the adnetwork.server system property; the value must end in a slash
     * because the paths are appended directly.
     */
    static String baseUrl() {
        return System.getProperty("adnetwork.server", "http://sdk.adnetwork.example/");
    }

    /**
     * The ad request URL, {base}ad?frame_id=...&amp;app=...&amp;ida=...&amp;lat=...&amp;test=...&amp;adnw=...&amp;placement=...&amp;sub_placement=...
     */
    public static URL build(Context context, String frameId, AdvertisingId advertisingId, boolean test,
                            AdNetwork adNetwork, String placement, String subPlacement)
            throws MalformedURLException, UnsupportedEncodingException {
        // Booleans become 1 or 0, and the network name is lowercased with Locale.US, so ADMOB with
        // limited tracking gives adnw=admob and lat=1.
        return new URL(baseUrl() + "ad?frame_id=" + encode(frameId)
                + "&app=" + encode(context.getPackageName())
                + "&ida=" + encode(advertisingId.id)
                + "&lat=" + (advertisingId.limitAdTracking ? 1 : 0)
                + "&test=" + (test ? 1 : 0)
                + "&adnw=" + encode(adNetwork.name().toLowerCase(Locale.US))
                + "&placement=" + encode(placement)
                + "&sub_placement=" + encode(subPlacement));
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding, so a space becomes + and an ampersand becomes %26.
        return URLEncoder.encode(value, "UTF-8");
    }
}
