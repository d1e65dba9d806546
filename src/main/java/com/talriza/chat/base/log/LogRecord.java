/*
 * Plain mutable log entry holding text fields, a timestamp and a numeric code, with a content
 * comparison for spotting repeated records.
 */
package com.talriza.chat.base.log;

import android.text.TextUtils;

public class LogRecord {
    public String title;
    public String subtitle;
    public String category;
    public String source;
    public String message;
    public long time;
    public String detail;
    public String host;
    public String path;
    public String method;
    public int code;
    public String extra;
    public String extraA;
    public String extraB;
    public String extraC;

    /**
     * Compares the text fields with TextUtils.equals, which counts two nulls as equal, plus code;
     * time and the four extra fields are ignored, so two records that differ only in timestamp
     * count as the same.
     */
    public boolean isSameRecord(LogRecord other) {
        if (other == null) return false;
        if (this == other) return true;

        boolean equal = TextUtils.equals(title, other.title)
                && TextUtils.equals(subtitle, other.subtitle)
                && TextUtils.equals(category, other.category)
                && TextUtils.equals(source, other.source)
                && TextUtils.equals(message, other.message)
                && TextUtils.equals(detail, other.detail)
                && TextUtils.equals(host, other.host)
                && TextUtils.equals(path, other.path)
                && TextUtils.equals(method, other.method)
                && code == other.code;

        return equal;
    }
}
