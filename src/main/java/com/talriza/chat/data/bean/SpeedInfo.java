package com.talriza.chat.data.bean;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.net.NetworkTypeUtils;

/**
 * One measured download: url, server ip, speed (KB/s), bytes and time, error type, and the
 * network it ran on (taken when it is created). Outliers also keep the raw offsets, times and
 * HTTP code.
 */
public class SpeedInfo {
    public String url;
    public String ip;
    public long speed;
    public long downBytes;
    public long timeInMs;
    public String errorType;
    public String netType;
    public String vid;
    public String headers;
    public long doneFileSize;
    public long startFileSize;
    public long downDoneTime;
    public long downStartTime;

    public SpeedInfo(String url, String ip, long speed, long downBytes, long timeInMs, String errorType) {
        this.url = url;
        this.ip = ip;
        this.speed = speed;
        this.downBytes = downBytes;
        this.timeInMs = timeInMs;
        this.errorType = errorType;
        this.netType = NetworkTypeUtils.getNetType(VshowApplication.getAppContext());
    }
}
