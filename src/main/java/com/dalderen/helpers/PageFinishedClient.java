/*
 * Keeps navigation inside the WebView and, each time a page finishes loading, posts a success
 * response carrying the page URL to a LiveData.
 */
package com.dalderen.helpers;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.MutableLiveData;

import com.dalderen.response.WebViewClientResponse;

public class PageFinishedClient extends WebViewClient {
    private final Context context;
    private final MutableLiveData<WebViewClientResponse> listener;
    public PageFinishedClient(Context context, MutableLiveData<WebViewClientResponse> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load each requested URL itself instead of handing it to
        // another app.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // call listener
        if (listener != null) {
            // onPageFinished can fire more than once, for example on redirects, so observers may
            // get several posts; postValue keeps only the latest if they arrive close together.
            listener.postValue(new WebViewClientResponse(true, url));
        }
    }
}
