/*
 * Turns the ad server's slot JSON into an AdContent: creative type, tag, advertiser, a layout of
 * positioned items and tap areas, an optional movie duration, and event beacons. flags reads the
 * load flags from the same JSON separately, and imageUrls lists the images a parsed layout needs
 * so the requestor can download them before reporting a load. Required fields are read with get*
 * calls and optional ones with opt* calls and defaults. Enum fields go through valueOf, so names
 * must match exactly, with the same case.
 */
package com.elvovia.adview;

import com.elvovia.a.a.flags.LoadFlags;
import com.elvovia.adview.core.model.event.AdEvent;
import com.elvovia.adview.core.model.event.EventType;
import com.elvovia.adview.core.model.layout.CountdownStyle;
import com.elvovia.adview.core.model.layout.ImageUrls;
import com.elvovia.adview.model.AdContent;
import com.elvovia.adview.model.resource.ImageData;
import com.elvovia.adview.model.resource.html.HtmlContent;
import com.elvovia.adview.model.resource.layout.AnimatedImage;
import com.elvovia.adview.model.resource.layout.ContentKind;
import com.elvovia.adview.model.resource.layout.DisplayCondition;
import com.elvovia.adview.model.resource.layout.Layout;
import com.elvovia.adview.model.resource.layout.LayoutItem;
import com.elvovia.adview.model.resource.layout.TapArea;
import com.elvovia.adview.model.resource.layout.TextItem;
import com.elvovia.adview.model.resource.layout.TimeRange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's slot ad JSON. Missing required fields throw JSONException, unknown enum names
 * IllegalArgumentException.
 */
final class AdDataParser {
    /**
     * creativeType and layout are required; movieInfo is optional but must carry duration when
     * present, and each event needs both a type and a url.
     */
    static AdContent parse(JSONObject json) throws JSONException {
        AdContent ad = new AdContent();
        ad.creativeType = CreativeType.valueOf(json.getString("creativeType"));
        // optString with a null fallback leaves tag and advertiserName null when the keys are
        // absent.
        ad.tag = json.optString("tag", null);
        ad.advertiserName = json.optString("advertiserName", null);
        ad.layout = layout(json.getJSONObject("layout"));
        JSONObject movieInfo = json.optJSONObject("movieInfo");
        if (movieInfo != null) {
            ad.movieInfo = new AdContent.MovieInfo();
            ad.movieInfo.duration = movieInfo.getInt("duration");
        }
        ad.events = new ArrayList<AdEvent>();
        JSONArray events = json.optJSONArray("events");
        // The null check sits in the loop condition, so a missing events array gives zero rounds
        // and ad.events is an empty list, never null.
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            ad.events.add(new AdEvent(EventType.valueOf(e.getString("type")), e.getString("url")));
        }
        return ad;
    }

    /**
     * Never throws: with no flags object, or with keys missing from it, both booleans stay false.
     * For example, {"flags":{"hasCache":true}} gives hasCache true and forceReload false.
     */
    static LoadFlags flags(JSONObject json) {
        LoadFlags flags = new LoadFlags();
        JSONObject f = json.optJSONObject("flags");
        if (f != null) {
            flags.hasCache = f.optBoolean("hasCache");
            flags.forceReload = f.optBoolean("forceReload");
        }
        return flags;
    }

    /**
     * Every image URL the layout's items name, in item order.
     */
    static List<String> imageUrls(Layout layout) {
        // Within an item the order is image, then animation frames, then the progress bar's first
        // and second URLs; duplicates are kept. An item with an image and a progress bar adds
        // three URLs, while text and html items add none.
        List<String> urls = new ArrayList<String>();
        for (LayoutItem item : layout.items) {
            LayoutItem.Content c = item.content;
            if (c.image != null) {
                urls.add(c.image.url);
            }
            if (c.animatedImage != null) {
                for (ImageData frame : c.animatedImage.frames) {
                    urls.add(frame.url);
                }
            }
            if (c.progressBar != null) {
                urls.add(c.progressBar.firstUrl);
                urls.add(c.progressBar.secondUrl);
            }
        }
        return urls;
    }

    /**
     * width, height and items are required, and so are each item's x, y, width, height and
     * content; zOrder defaults to 0 and condition to null.
     */
    private static Layout layout(JSONObject json) throws JSONException {
        Layout layout = new Layout();
        layout.width = json.getInt("width");
        layout.height = json.getInt("height");
        layout.items = new ArrayList<LayoutItem>();
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            LayoutItem item = new LayoutItem();
            item.x = o.getInt("x");
            item.y = o.getInt("y");
            item.width = o.getInt("width");
            item.height = o.getInt("height");
            item.zOrder = o.optInt("zOrder");
            item.condition = condition(o.optJSONObject("condition"));
            item.content = content(o.getJSONObject("content"));
            layout.items.add(item);
        }
        layout.tapAreas = new ArrayList<TapArea>();
        JSONArray areas = json.optJSONArray("tapAreas");
        // A missing tapAreas array leaves an empty list, and each area's priority defaults to 0.
        for (int i = 0; areas != null && i < areas.length(); i++) {
            JSONObject o = areas.getJSONObject(i);
            TapArea area = new TapArea();
            area.x = o.getInt("x");
            area.y = o.getInt("y");
            area.width = o.getInt("width");
            area.height = o.getInt("height");
            area.priority = o.optInt("priority");
            area.condition = condition(o.optJSONObject("condition"));
            layout.tapAreas.add(area);
        }
        return layout;
    }

    private static DisplayCondition condition(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        DisplayCondition condition = new DisplayCondition();
        // Both conditions default to ALWAYS, so an empty condition object gives ALWAYS, ALWAYS and
        // no time range.
        condition.enabledCondition = DisplayCondition.EnabledCondition.valueOf(json.optString("enabledCondition", "ALWAYS"));
        condition.playCondition = DisplayCondition.PlayCondition.valueOf(json.optString("playCondition", "ALWAYS"));
        JSONObject range = json.optJSONObject("timeRange");
        if (range != null) {
            condition.timeRange = new TimeRange();
            condition.timeRange.type = TimeRange.Type.valueOf(range.getString("type"));
            // The has checks keep a missing bound null, distinct from an explicit 0; type is the
            // only required field of a time range.
            condition.timeRange.startMs = range.has("startMs") ? range.getInt("startMs") : null;
            condition.timeRange.endMs = range.has("endMs") ? range.getInt("endMs") : null;
        }
        return condition;
    }

    /**
     * kind is the only required field; text, image, html, animatedImage, progressBar and
     * countCircle are each optional, and several can be set on one content.
     */
    private static LayoutItem.Content content(JSONObject json) throws JSONException {
        LayoutItem.Content content = new LayoutItem.Content();
        content.kind = ContentKind.valueOf(json.getString("kind"));
        JSONObject o = json.optJSONObject("text");
        if (o != null) {
            TextItem text = new TextItem();
            text.text = o.getString("text");
            // Text defaults are CENTER gravity, opaque black text and a fully transparent
            // background; textStyle and maxLines default to 0, and paddingHorizontal and fontSize
            // stay null when absent.
            text.gravity = TextItem.Align.valueOf(o.optString("gravity", "CENTER"));
            text.textColor = o.optString("textColor", "#000000");
            text.backgroundColor = o.optString("backgroundColor", "#00000000");
            text.textStyle = o.optInt("textStyle");
            text.maxLines = o.optInt("maxLines");
            text.paddingHorizontal = o.has("paddingHorizontal") ? o.getInt("paddingHorizontal") : null;
            text.fontSize = o.has("fontSize") ? o.getInt("fontSize") : null;
            content.text = text;
        }
        // image and html use has and then getJSONObject, so a key holding something other than an
        // object throws; text, animatedImage, progressBar and countCircle use optJSONObject and
        // silently skip such a value.
        if (json.has("image")) {
            content.image = image(json.getJSONObject("image"));
        }
        if (json.has("html")) {
            content.html = new HtmlContent();
            content.html.markup = json.getJSONObject("html").getString("markup");
        }
        o = json.optJSONObject("animatedImage");
        if (o != null) {
            content.animatedImage = new AnimatedImage();
            content.animatedImage.frames = new ArrayList<ImageData>();
            // frames and intervalMs are required for an animation, while loop defaults to false.
            JSONArray frames = o.getJSONArray("frames");
            for (int i = 0; i < frames.length(); i++) {
                content.animatedImage.frames.add(image(frames.getJSONObject(i)));
            }
            content.animatedImage.loop = o.optBoolean("loop");
            content.animatedImage.intervalMs = o.getInt("intervalMs");
        }
        o = json.optJSONObject("progressBar");
        if (o != null) {
            content.progressBar = new ImageUrls();
            // A progress bar needs both URLs, and imageUrls adds them in this order.
            content.progressBar.firstUrl = o.getString("firstUrl");
            content.progressBar.secondUrl = o.getString("secondUrl");
        }
        o = json.optJSONObject("countCircle");
        if (o != null) {
            content.countCircle = new CountdownStyle();
            // All four countdown colors are required, with no defaults.
            content.countCircle.textColor = o.getString("textColor");
            content.countCircle.progressColor = o.getString("progressColor");
            content.countCircle.strokeColor = o.getString("strokeColor");
            content.countCircle.backgroundColor = o.getString("backgroundColor");
        }
        return content;
    }

    /**
     * Only url is read from an image object.
     */
    private static ImageData image(JSONObject json) throws JSONException {
        ImageData image = new ImageData();
        image.url = json.getString("url");
        return image;
    }
}
