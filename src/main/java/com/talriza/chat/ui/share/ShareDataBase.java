/*
 * Carries share data (link, description, picture link, title, page type) as a serializable bean
 * and builds a share link tagged with the share type.
 */
package com.talriza.chat.ui.share;

import android.net.Uri;

import androidx.annotation.Keep;

import com.talriza.chat.base.log.LogUtils;

import java.io.Serializable;

@Keep
public class ShareDataBase implements Serializable {
    private static final boolean TEST = false;
    String shareUrl;
    String description;
    String pictureUrl;
    String title;
    int pageType;

    String getShareUrl(int shareType) {
        if (shareUrl == null) {
            LogUtils.error("shareUrl is null");
            return "";
        }
        Uri uri = Uri.parse(shareUrl);
        Uri.Builder ul = uri.buildUpon();
        ul.appendQueryParameter("shareType", String.valueOf(shareType));
        return ul.toString();
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * Only this getter maps null to an empty string; the others may return null.
     */
    public String getPictureUrl() {
        return pictureUrl == null ? "" : pictureUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
