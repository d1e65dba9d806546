/*
 * Pairs a VersionBean with the VersionApi that the unzip Runnable notifies once unpacking is done.
 */
package org.peldelin.version;

import com.talriza.chat.data.DownloadListener;

/**
 * 版本信息数据处理类:下载完毕，解压，通知
 */
class VersionCallbackHolder implements DownloadListener {
    VersionBean bean;
    VersionApi api;
}
