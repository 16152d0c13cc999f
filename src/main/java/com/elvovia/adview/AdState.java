/*
 * Load states; AdController moves from NOT_LOADED through LOADING to LOADED, or to ERROR.
 */
package com.elvovia.adview;

public enum AdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    CLOSED,
    ERROR;
}
