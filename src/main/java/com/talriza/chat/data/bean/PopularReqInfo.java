package com.talriza.chat.data.bean;

/**
 * What a popular-feed request hands back beside its result: whether it ran in the background,
 * the network speed class, the request duration (ms), the request id (tag), whether it was the
 * double-list request and the list type.
 */
public class PopularReqInfo {
    public boolean isBackground;
    public int netSpeed;
    public long httpTakeTime;
    public String tag;
    public boolean isDouble;
    public int requesttype;

    public PopularReqInfo(boolean isBackground, int netSpeed, long httpTakeTime, String tag, boolean isDouble, int requesttype) {
        this.isBackground = isBackground;
        this.netSpeed = netSpeed;
        this.httpTakeTime = httpTakeTime;
        this.tag = tag;
        this.isDouble = isDouble;
        this.requesttype = requesttype;
    }
}
