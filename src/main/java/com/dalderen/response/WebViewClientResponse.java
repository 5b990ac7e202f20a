/*
 * Reports a WebView page URL together with whether that page has finished loading; both values are
 * set at construction and can be changed later.
 */
package com.dalderen.response;

public class WebViewClientResponse {
    private String url;
    private boolean pageFinished;
    public WebViewClientResponse(boolean pageFinished, String url) {
        this.pageFinished = pageFinished;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    public void setPageFinished(boolean pageFinished) {
        this.pageFinished = pageFinished;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
