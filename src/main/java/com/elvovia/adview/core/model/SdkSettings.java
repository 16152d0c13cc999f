package com.elvovia.adview.core.model;

/**
 * Holds only the Enabled enum; there are no settings fields here.
 */
public final class SdkSettings {
    /**
     * UNSPECIFIED defers to the next level of AdSdk.isEnabled.
     */
    public enum Enabled {
        UNSPECIFIED,
        ENABLED,
        DISABLED
    }
}
