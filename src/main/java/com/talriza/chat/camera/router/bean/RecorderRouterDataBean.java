/*
 * Groups one chartlet tag, a list of RecorderRouterInfo entries and a rec_type string. The
 * chartlet and the list go through accessors, while rec_type is a public field that is read and
 * set directly.
 */
package com.talriza.chat.camera.router.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class RecorderRouterDataBean {
    private CharletTagBean chartlet;
    private List<RecorderRouterInfo> list;
    public String rec_type;

    public CharletTagBean getChartlet() {
        return chartlet;
    }

    public List<RecorderRouterInfo> getList() {
        return list;
    }

    public void setChartlet(CharletTagBean chartlet) {
        this.chartlet = chartlet;
    }

    public void setList(List<RecorderRouterInfo> list) {
        this.list = list;
    }

}
