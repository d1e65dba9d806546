/*
 * Pairs a chartlet id with its url; RecorderRouterDataBean carries one as its chartlet, and @Keep
 * keeps the class and its field names through code shrinking.
 */
package com.talriza.chat.camera.router.bean;

import androidx.annotation.Keep;

@Keep
public class CharletTagBean {
    private String chartlet_url;
    private String chartlet_id;

    public String getChartlet_url() {
        return chartlet_url;
    }

    public String getChartlet_id() {
        return chartlet_id;
    }

    public void setChartlet_id(String chartlet_id) {
        this.chartlet_id = chartlet_id;
    }

    public void setChartlet_url(String chartlet_url) {
        this.chartlet_url = chartlet_url;
    }
}
