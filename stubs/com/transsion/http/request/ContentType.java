// Stand-in for the Transsion HTTP library (vendor module, not in the tree, not served): request body content types.
package com.transsion.http.request;

public enum ContentType {
    JSON("application/json; charset=utf-8"),
    FORM("application/x-www-form-urlencoded"),
    TEXT("text/plain; charset=utf-8"),
    MULTIPART("multipart/form-data");

    private final String mediaType;

    ContentType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaType() {
        return mediaType;
    }
}
