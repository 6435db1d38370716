/*
 * Shows a fragment whose whole view is a WebView built in code. JavaScript is on, zoom and its
 * controls are off, and scripts may not open windows on their own. It loads a fixed http address
 * and hands page events to WebFragmentClient.
 */
package com.cyvenia.mintegrate.sdk.webview;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WebFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds no options menu items.
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        WebView webView = new WebView(getActivity());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        webView.setWebViewClient(new WebFragmentClient(this));

        webView.loadUrl("http://www.google.com");

        return webView;
    }
}
