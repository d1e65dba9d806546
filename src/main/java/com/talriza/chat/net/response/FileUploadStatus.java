/*
 * Reply to an upload check. exists tells whether the file is already stored, and url holds the
 * resulting entries. The list defaults to empty when the key is absent.
 */
package com.talriza.chat.net.response;

import androidx.annotation.Keep;

import com.talriza.chat.data.bean.UploadResultData;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

@Keep
public class FileUploadStatus {
    @SerializedName("exists")
    boolean exists = false;
    @SerializedName("url")
    List<UploadResultData> url = Collections.emptyList();

    public boolean isUploaded() {
        return exists;
    }

    public List<UploadResultData> getUrl() {
        return url;
    }

    /**
     * Returns null when Gson set url to null or the list is empty. Otherwise it returns the url of
     * the first entry.
     */
    public String getFirstUrl() {
        if (null == url || url.isEmpty()) {
            return null;
        }

        return url.get(0).getUrl();
    }
}
