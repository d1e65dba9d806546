/*
 * Gives each non-main process its own WebView data directory on Android P and up, and clears a
 * stale webview_data.lock left in that directory. setWebViewDataDirectorySuffix finds the process
 * name, sets the suffix, then runs removeStaleLock on the matching app_webview folder.
 */
package com.talriza.chat.webview;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.WebView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.List;

public class WebViewProcessUtils {

    /**
     * Creates the empty file only when delete is true and the file is gone, that is, right after a
     * successful delete.
     */
    private static void createFileIfNeeded(File file, boolean delete) {
        try {
            if (delete && !file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches this process's pid against the running processes; null when the list is null or has
     * no match.
     */
    public static String getProcessName(Context context) {
        final int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        if (infos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (null == info) {
                continue;
            }
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }


    /**
     * Android P 及以上版本，非主进程设置 WebView 数据目录后缀，并清理残留的锁文件
     *
     * @param context
     */
    public static void setWebViewDataDirectorySuffix(Context context) {
        // WebView.setDataDirectorySuffix exists only from API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            String pid = "";
            String processName = getProcessName(context);
            // Any process whose name differs from the package, including an unknown one, gets a
            // suffix; the suffix must be set before the process first uses WebView.
            if (!TextUtils.equals(context.getPackageName(), processName)) {
                if (TextUtils.isEmpty(processName)) {
                    processName = context.getPackageName();
                }
                WebView.setDataDirectorySuffix(processName);
                // E.g. process app:push gives pid _app:push and folder app_webview_app:push; the
                // main process keeps an empty pid and plain app_webview.
                pid = "_" + processName;
            }

            removeStaleLock(context, pid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void removeStaleLock(Context context, String webPid) {

        File filesDir = context.getDataDir();
        String lockFilePath = filesDir.getAbsolutePath() + "/app_webview" + webPid + "/webview_data.lock";

        File lockFile = new File(lockFilePath);
        if (lockFile.exists()) {
            boolean delete = false;
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(lockFile, "rw")) {
                FileChannel channel = randomAccessFile.getChannel();
                // A null lock means another process holds it, so the file is deleted and recreated
                // empty; a lock that is granted is released at once and the file kept.
                FileLock fileLock = channel.tryLock();
                if (fileLock != null) {
                    fileLock.close();
                } else {
                    delete = lockFile.delete();
                    createFileIfNeeded(lockFile, delete);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any error while locking also deletes and recreates the file.
                delete = lockFile.exists() && lockFile.delete();
                createFileIfNeeded(lockFile, delete);
            }
        }
    }

}
