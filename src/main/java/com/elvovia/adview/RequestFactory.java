/*
 * Creates a request from a URL and post data and returns its response.
 */
package com.elvovia.adview;

interface RequestFactory {

    public HttpResponse create(String url, String postData);
}
