/*
 * Holds the raw markup string of an HTML layout item.
 */
package com.elvovia.adview.model.resource.html;

public final class HtmlContent {
    public String markup;
}
