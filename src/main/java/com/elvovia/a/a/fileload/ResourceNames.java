/*
 * Builds the cache file name for an ad resource from its request: a prefix chosen by a flag, the
 * encoded URL, then the URL's trailing extension if it has one.
 */
package com.elvovia.a.a.fileload;

import com.elvovia.adview.internal.AdIdEncoder;
import com.elvovia.adview.internal.model.AdRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResourceNames {
    // Matches a trailing file extension such as ".mp4"
    private static final Pattern extensionPattern = Pattern.compile("(\\.\\w+)$");

    public static String buildFileName(AdRequest adRequest) {
        final String prefix = adRequest.useRes5Prefix ? "res-5." : "res-6.";
        final String hashedUrl = AdIdEncoder.encode(adRequest.url);
        final Matcher m = extensionPattern.matcher(adRequest.url);
        String suffix = "";
        // For a URL ending in clip.mp4 the suffix is .mp4; if a query string follows the
        // extension, nothing matches and the suffix stays empty.
        if (m.find()) {
            suffix = m.group(1);
        }
        return prefix + hashedUrl + suffix;
    }
}
