/*
 * Serializable record of one ad: unit and bid ids, event and show tracker URLs, link and image
 * URLs with a local file path, load-success time, show state and expiry, each with a plain getter
 * and setter. @Keep stops code shrinking from removing or renaming the class or its members.
 * Values are only stored and returned; nothing here derives one from another or checks a value.
 */
package com.talriza.chat.ad.room;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class AdInfo implements Serializable {

    private int _id;

    private String adUnitId;
    private String bidId;
    private String eventtrackersUrl;
    private String linkUrl;
    private String imgUrl;
    private String tag;
    private String localFile;
    /**
     * loadSuccessTime is a long and expireTime an int; nothing here relates the two or fixes their
     * units.
     */
    private long loadSuccessTime;
    private String showtrackersUrl;
    private int showState;   //show state : 0 -- noShow 1--show but not click 2--alreadyShowed  3--alreadyClicked
    private int expireTime;

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getBidId() {
        return bidId;
    }

    public String getEventtrackersUrl() {
        return eventtrackersUrl;
    }


    public int getExpireTime() {
        return expireTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public long getLoadSuccessTime() {
        return loadSuccessTime;
    }

    public String getLocalFile() {
        return localFile;
    }

    public int getShowState() {
        return showState;
    }

    public String getShowtrackersUrl() {
        return showtrackersUrl;
    }

    public String getTag() {
        return tag;
    }

    public int get_id() {
        return _id;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBidId(String bidId) {
        this.bidId = bidId;
    }

    public void setEventtrackersUrl(String eventtrackersUrl) {
        this.eventtrackersUrl = eventtrackersUrl;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setLoadSuccessTime(long loadSuccessTime) {
        this.loadSuccessTime = loadSuccessTime;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    /**
     * Stores any int; nothing here holds the value to the four states listed on the field.
     */
    public void setShowState(int showState) {
        this.showState = showState;
    }

    public void setShowtrackersUrl(String showtrackersUrl) {
        this.showtrackersUrl = showtrackersUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
