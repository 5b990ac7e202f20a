/*
 * Mutable result for a media item: its URI, MIME type, size and local File, plus a status flag and
 * an error message. Every field starts unset (null, 0 or false) and is filled through setters.
 */
package com.dalderen.response;

import java.io.File;

public class MediaContentResponse {

    private String uri, mimeType, error;
    private File file;
    /**
     * Zero until it is set, so a size of zero alone does not tell an empty file from an unset one.
     */
    private long size;
    private boolean status;

    public MediaContentResponse() {

    }

    public String getError() {
        return error;
    }

    public File getFile() {
        return file;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public String getUri() {
        return uri;
    }

    public boolean isStatus() {
        return status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Leaves out file, so the output shows the URI but not the local File.
        return "MediaContentResponse{" +
                "uri='" + uri + '\'' +
                ", size=" + size +
                ", mimeType='" + mimeType + '\'' +
                ", error='" + error + '\'' +
                ", status=" + status +
                '}';
    }
}
