package com.elvovia.adview;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the slot ad URLs: {server}ad?app_id=..&slot_id=..&sound=..
 */
final class SdkInfoProvider implements AdInfoProvider {
    private final String appId;

    SdkInfoProvider(String appId) {
        this.appId = appId;
    }

    // The base URL of every server URL this SDK builds.
    static String server() {
        // Read on every call, so setting the property redirects later requests. ExampleActivity
        // reads the same property.
        return System.getProperty("adnetwork.server", "http://sdk.adnetwork.example/");
    }

    // Each request names its slot in the extra parameters; there is no SDK-wide slot.
    @Override
    public String getSlotId() {
        return null;
    }

    @Override
    public String buildUrl(final Map<String, String> extra) {
        // For example, app id example-app, slot five-main and sound false give
        // ad?app_id=example-app&slot_id=five-main&sound=false after the server base.
        StringBuilder sb = new StringBuilder(server()).append("ad?app_id=").append(encode(appId));
        // Parameters keep the map's order; the requestor's LinkedHashMap puts slot_id before
        // sound.
        for (Map.Entry<String, String> e : extra.entrySet()) {
            sb.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            // UTF-8 is always supported, so this catch is not reached.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
