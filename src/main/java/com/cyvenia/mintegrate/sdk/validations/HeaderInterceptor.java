/*
 * Adds every entry of the owning ApiRequest's header map to each outgoing Retrofit request. It
 * reads the map when the request is made, not when the interceptor is built.
 */
package com.cyvenia.mintegrate.sdk.validations;

import java.util.Iterator;
import java.util.Map;

import retrofit.RequestInterceptor;

@SuppressWarnings("ALL")
class HeaderInterceptor implements RequestInterceptor {
    final ApiRequest owner;
    HeaderInterceptor(ApiRequest owner) {
        this.owner = owner;
    }

    /**
     * Adding all stored headers to each request
     */
    @Override
    public void intercept(RequestInterceptor.RequestFacade request) {
        Iterator it = owner.headers.entrySet().iterator();

        Map.Entry<String, String> header;
        while (it.hasNext()) {
            // The raw iterator needs this cast; the map is declared with String keys and values.
            header = (Map.Entry<String, String>) it.next();
            request.addHeader(header.getKey(), header.getValue());
        }
    }
}
