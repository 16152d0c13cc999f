/*
 * Pairs the advertising id with the limit-ad-tracking flag; the ad request sends these as ida and
 * lat.
 */
package net.valmedex.internal.model;

public class AdvertisingId {

    public final String id;
    public final boolean limitAdTracking;

    public AdvertisingId(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }

    /**
     * No id known: empty, with tracking limited.
     */
    public static AdvertisingId createDefault() {
        return new AdvertisingId("", true);
    }
}
