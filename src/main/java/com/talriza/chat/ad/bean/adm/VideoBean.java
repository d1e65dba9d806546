/*
 * Holds a single vasttag string behind a getter and setter; @Keep protects it from code shrinking.
 */
package com.talriza.chat.ad.bean.adm;

import androidx.annotation.Keep;

@Keep
public class VideoBean {

    private String vasttag;

    public String getVasttag() {
        return vasttag;
    }

    public void setVasttag(String vasttag) {
        this.vasttag = vasttag;
    }
}
