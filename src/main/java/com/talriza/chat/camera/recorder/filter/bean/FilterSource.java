package com.talriza.chat.camera.recorder.filter.bean;

import java.io.Serializable;

/**
 * A filter the server offers: the row of the FilterSource table and an item of the filter list
 * response. icon is the preview image, url and md5 the resource to download.
 */
public class FilterSource implements Serializable {
    private int id;
    private String name;
    private String url;
    private String md5;
    private String icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
