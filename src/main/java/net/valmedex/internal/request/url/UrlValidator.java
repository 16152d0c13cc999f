/*
 * Builds the frame settings URL on the same base as the ad requests, by appending the frame id
 * after frame/.
 */
package net.valmedex.internal.request.url;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlValidator {

    /**
     * The frame settings URL, {base}frame/FRAME_ID.
     */
    public static URL toFrameUrl(String frameId) throws MalformedURLException {
        return new URL(AdRequestUrlBuilder.baseUrl() + "frame/" + frameId);
    }
}
