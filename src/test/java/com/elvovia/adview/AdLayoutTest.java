/*
 * Runs AdLayout under Robolectric with layouts that AdDataParser builds from inline JSON. The
 * first test checks that items become child views in ascending zOrder, that ties keep their JSON
 * order, that an item with a condition is left out here, and how content units map to pixels. The
 * second checks that an HTML item becomes a WebView loading its markup inside a body tag, and that
 * a link load is handed to an outside activity.
 */
package com.elvovia.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdLayoutTest {
    /**
     * Builds one text item at x 2, y 1, sized 4 by 2 content units; condition is spliced in raw,
     * so it must be empty or begin with a comma.
     */
    private static String item(String text, int z, String condition) {
        return "{\"x\":2,\"y\":1,\"width\":4,\"height\":2,\"zOrder\":" + z + condition
                + ",\"content\":{\"kind\":\"TEXT\",\"text\":{\"text\":\"" + text + "\"}}}";
    }

    @Test
    public void itemsGoInByZOrderAndConditionalOnesStayOffWithoutAMovie() throws Exception {
        // Although this range covers all time, the test expects the conditional item to stay out
        // of the children.
        String always = ",\"condition\":{\"timeRange\":{\"type\":\"ALL_TIME\"}}";
        String json = "{\"creativeType\":\"IMAGE\",\"layout\":{\"width\":16,\"height\":9,\"items\":["
                + item("top", 3, "") + "," + item("tie-1", 1, "") + "," + item("cond", 0, always) + ","
                + item("tie-2", 1, "") + "],\"tapAreas\":[{\"x\":0,\"y\":0,\"width\":16,\"height\":9}]}}";
        AdLayout layout = new AdLayout(RuntimeEnvironment.getApplication(), new AdDependencies());
        layout.layout = AdDataParser.parse(new JSONObject(json)).layout;

        layout.layoutItems(0, 160, 0); // no content size: nothing is placed
        assertEquals(0, layout.getChildCount());

        // 160 by 90 pixels over a 16 by 9 layout gives 10 pixels per unit, so the item at 2,1
        // sized 4 by 2 is placed at 20,10 and measures 40x20.
        layout.layoutItems(0, 160, 90);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            order.append(((TextView) layout.getChildAt(i)).getText()).append(' ');
        }
        // tie-1 and tie-2 share zOrder 1 and keep their JSON order, top at 3 comes last, and cond
        // is absent.
        assertEquals("tie-1 tie-2 top ", order.toString());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getChildAt(0).getLayoutParams();
        assertEquals("20,10 40x20", params.leftMargin + "," + params.topMargin + " " + params.width + "x" + params.height);
        // The test expects no item at 5,5 even though the one tap area spans the whole layout.
        assertNull(layout.findTappedItem(0, layout.layout.tapAreas, 5, 5));
    }

    @Test
    public void htmlItemsShowTheWrappedMarkupAndOpenTheirLinksOutside() throws Exception {
        String json = "{\"creativeType\":\"HTML\",\"layout\":{\"width\":16,\"height\":9,\"items\":[{\"x\":0,"
                + "\"y\":0,\"width\":16,\"height\":9,\"content\":{\"kind\":\"HTML\",\"html\":{\"markup\":\"<b>Hi</b>\"}}}]}}";
        AdDependencies deps = new AdDependencies();
        // The HTML item is wrapped using the HtmlTemplate supplied here.
        deps.htmlTemplate = new com.elvovia.adview.model.cache.HtmlTemplate();
        AdLayout layout = new AdLayout(RuntimeEnvironment.getApplication(), deps);
        layout.layout = AdDataParser.parse(new JSONObject(json)).layout;
        // With this callback set, the WebView client's link override is expected to start an
        // activity, checked below.
        layout.htmlClickCallback = new HtmlViewHelper.ClickCallback(RuntimeEnvironment.getApplication());
        layout.layoutItems(0, 160, 90);

        WebView web = (WebView) layout.getChildAt(0);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<body style=\"margin:0;padding:0\"><b>Hi</b></body>"));
        // Returning true means the WebView does not load the link itself; an ACTION_VIEW intent
        // for it is started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/item"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://shop.example/item", opened.getAction() + " " + opened.getDataString());
        // The intent is started from the application context rather than an activity, and Android
        // requires NEW_TASK for that.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
