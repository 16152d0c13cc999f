package net.valmedex.internal.type;

/**
 * The mediation network the request comes through.
 */
public enum AdNetwork {
    /**
     * Names are sent lowercased as the adnw request parameter.
     */
    OTHER,
    ADMOB,
    MOPUB
}
