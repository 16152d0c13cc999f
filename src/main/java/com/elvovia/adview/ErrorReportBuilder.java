package com.elvovia.adview;

import org.json.JSONObject;

import java.util.Map;

/**
 * Error reports go to {server}error as a JSON object of the report's parameters.
 */
final class ErrorReportBuilder {
    String buildUrl() {
        // The default server() ends in '/'. A property value without one would run directly into
        // "error".
        return SdkInfoProvider.server() + "error";
    }

    String buildBody(Map<String, String> params) {
        return new JSONObject(params).toString();
    }
}
