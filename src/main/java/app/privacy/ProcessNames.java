/*
 * Resolves the current process name by trying three sources in turn and returning the first
 * non-null answer: Application.getProcessName on API 28 and above, the first argument in
 * /proc/self/cmdline, then the ActivityManager entry whose pid matches this process. Each helper
 * returns null when its source gives nothing, so the chain falls through.
 */
package app.privacy;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ProcessNames {

    private static String getProcessNameFromApi(){
        // API 28+ 的官方方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }
    private static String readProcessNameFromProc(){
        FileInputStream in = null;
        try {
            String processName;
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // Reads one byte at a time and stops at end of file (-1), at the first zero byte that
            // ends the first argument, or once 256 bytes are stored; e.g. a 12-byte name followed
            // by a zero leaves len at 12.
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                processName = new String(buffer, 0, len, "UTF-8");
            } else {
                return null;
            }
            return processName;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    private static String findProcessNameByPid(Context context){
        if (context == null) {
            // A null context yields an empty string instead of null, so currentProcessName returns
            // "" when both earlier steps fail.
            return "";
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return null;

        List<ActivityManager.RunningAppProcessInfo> processes
                = am.getRunningAppProcesses();
        if (processes == null) return null;

        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (appProcess != null && appProcess.pid == myPid) {
                return  appProcess.processName;
            }
        }
        return null;
    }
    public static String resolveProcessName(Context context) {
        // 1) 优先走 Application.getProcessName
        String fromApp = getProcessNameFromApi();
        if (fromApp != null) return fromApp;

        // 2) 再读 /proc/self/cmdline
        String fromProc = readProcessNameFromProc();
        if (fromProc != null) return fromProc;

        // 3) 最后按 pid 在 ActivityManager 中查找
        return findProcessNameByPid(context);
    }

    public static String currentProcessName() {
        return resolveProcessName(null);
    }
}
