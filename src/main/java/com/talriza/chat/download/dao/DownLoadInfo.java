/*
 * Holds the bookkeeping for one downloaded file: its length, remote source path, local path and
 * md5. The second constructor copies these from a DownLoadSource, and the setters fill them
 * otherwise.
 */
package com.talriza.chat.download.dao;

import app.download.source.DownLoadSource;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DownLoadInfo implements Serializable {

    /**
     * Expose with both directions off makes Gson skip _id, but only when the Gson instance is
     * configured to honor Expose.
     */
    @Expose(serialize = false, deserialize = false)
    long _id;

    /**
     * Starts at -1, not 0, when built by the no-argument constructor and never set.
     */
    long length= -1;
    String sourcePath;
    String localPath;
    String md5;

    public DownLoadInfo() {

    }

    public DownLoadInfo(DownLoadSource downLoadSource) {
        this.length = downLoadSource.getLength();
        this.sourcePath = downLoadSource.getSourcePath();
        this.localPath = downLoadSource.getLocalPath();
        this.md5 = downLoadSource.getMd5();
    }

    public long getLength() {
        return length;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMd5() {
        return md5;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
}
