/*
 * Supplies a slot id and builds a URL from extra key-value pairs.
 */
package com.elvovia.adview;

import java.util.Map;

interface AdInfoProvider {
    public String getSlotId();
    public String buildUrl(final Map<String, String> extra);
}
