/*
 * Two static helpers: one builds file names from the current time, the other tells whether a tap
 * came too soon after the last one.
 */
package com.galviza.lannetro.effect.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 小工具类
 */
public class CommonUtils {

    private static long lastclicked = 0;
    private final static long INTERVAL = 300;

    /**
     * 创建新的文件名，以时间戳为文件名的前缀
     */
    public static synchronized String createtFileName(String fileExtension) {
        Date d = new Date(System.currentTimeMillis());
        // The pattern goes down to milliseconds, so two calls in the same millisecond return the
        // same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return sdf.format(d) + fileExtension;
    }

    /**
     * 判断button是否被快速点击,两次点击的间隔小于INTERVAL则被认定为快速点击
     */
    public static boolean isFastClick() {
        // lastclicked is updated even when a tap is rejected. With taps 200 ms apart, every tap
        // after the first counts as fast.
        if (System.currentTimeMillis() - lastclicked < INTERVAL) {
            lastclicked = System.currentTimeMillis();
            return true;
        }

        lastclicked = System.currentTimeMillis();
        return false;
    }


}
