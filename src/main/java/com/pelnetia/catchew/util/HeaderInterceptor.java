/*
 * Request interceptor that adds a fixed set of headers to every request its client sends;
 * HttpUtils uses it for caller headers and Content-Type.
 */
package com.pelnetia.catchew.util;

import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class HeaderInterceptor implements HttpRequestInterceptor {
    final Map headers;
    HeaderInterceptor(Map headers) {
        this.headers = headers;
    }
    
    public void process(HttpRequest request, HttpContext httpContext) {
        for (Object header : this.headers.keySet()) {
            String headerKey = (String) header;
            // A header already on the request wins. Keys and values must be Strings, or the casts
            // throw.
            if (!request.containsHeader(headerKey)) {
                request.addHeader(headerKey, (String) this.headers.get(header));
            }
        }
    }
}
