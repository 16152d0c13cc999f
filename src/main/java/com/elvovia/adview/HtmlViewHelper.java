package com.elvovia.adview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvovia.adview.model.cache.HtmlTemplate;
import com.elvovia.adview.model.resource.html.HtmlContent;

final class HtmlViewHelper {
    /**
     * Loads the template-wrapped markup; every link the page opens goes to clickCallback instead of
     * the WebView.
     */
    static void setup(WebView view, HtmlTemplate template, HtmlContent content, String baseUrl,
                      final ClickCallback clickCallback) {
        // Returning true keeps the WebView on the ad page; the WebView never loads the link
        // itself.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                clickCallback.onClick(url);
                return true;
            }
        });
        // baseUrl resolves the markup's relative URLs after the template wraps the markup.
        view.loadDataWithBaseURL(baseUrl, template.wrap(content.markup), "text/html", "UTF-8", null);
    }

    /**
     * Opens a link outside the app; NEW_TASK because the context may not be an Activity.
     */
    static class ClickCallback {
        private final Context context;

        ClickCallback(Context context) {
            this.context = context;
        }

        void onClick(String url) {
            // Uri.parse does not validate, so a bad link fails only at startActivity or is
            // dropped.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no activity opens this link: drop it
            }
        }
    }
}
