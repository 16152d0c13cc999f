package com.elvovia.adview.model.cache;

/**
 * Wraps an HTML item's markup in a page that fills the item's area.
 */
public final class HtmlTemplate {
    public String wrap(String markup) {
        // Zero margin and padding let the markup fill the view edge to edge.
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "</head><body style=\"margin:0;padding:0\">" + markup + "</body></html>";
    }
}
