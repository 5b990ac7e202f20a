/*
 * Serializable holder for a link preview's title, description, image URL and site URL, filled
 * through setters. emptyInstance() returns a blank object flagged as empty, so callers can test
 * isEmptyInstance instead of checking each field for null.
 */
package com.dalderen.response;

import java.io.Serializable;

public class LinkPreviewResponse implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = -1259601824274578254L;

    private String title, description, imageUrl, siteUrl;

    /**
     * False for objects made with the public constructor; only emptyInstance or setEmptyInstance
     * sets it to true.
     */
    private boolean emptyInstance = false;

    public LinkPreviewResponse(){

    }

    public static LinkPreviewResponse emptyInstance() {
        LinkPreviewResponse response = new LinkPreviewResponse();
        response.setEmptyInstance(true);
        return response;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEmptyInstance() {
        return emptyInstance;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmptyInstance(boolean emptyInstance) {
        this.emptyInstance = emptyInstance;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
