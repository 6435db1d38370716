/*
 * WebViewClient for WebFragment that keeps a reference to its fragment. HTTP errors only reach the
 * base class handling, and load errors reported through onReceivedError are dropped by its empty
 * body.
 */
package com.cyvenia.mintegrate.sdk.webview;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebFragmentClient extends WebViewClient {

    final WebFragment fragment;

    WebFragmentClient(WebFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

    }
}
