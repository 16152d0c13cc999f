package com.elvovia.adview.core;

import com.elvovia.adview.model.AdContent;

/**
 * One loaded ad, as the requestor hands it to AdController.
 */
public final class AdDataHolder {
    /**
     * Set by the requestor before onLoaded; it stays null if parsing fails.
     */
    public AdContent data;
}
