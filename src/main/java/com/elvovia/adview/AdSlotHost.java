/*
 * Marker interface without members; AdViewImpl passes itself to AdController.load.
 */
package com.elvovia.adview;

interface AdSlotHost {
}
