package net.valmedex.listener;

/**
 * The banner as AdOptions' callbacks name it.
 */
public interface AdBannerListener {
}
