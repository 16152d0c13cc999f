/*
 * The kinds of content a layout item can show; the kind decides which Content field is read.
 */
package com.elvovia.adview.model.resource.layout;

public enum ContentKind {
    TEXT,
    IMAGE,
    MOVIE,
    HTML,
    ANIMATED_IMAGE,
    PROGRESS_BAR,
    COUNT_CIRCLE
}
