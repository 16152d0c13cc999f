/*
 * Names the creative kinds; AdDataParser picks one from the JSON creativeType string by exact
 * name.
 */
package com.elvovia.adview;

public enum CreativeType {
    NOT_LOADED,
    IMAGE,
    MOVIE,
    HTML
}
