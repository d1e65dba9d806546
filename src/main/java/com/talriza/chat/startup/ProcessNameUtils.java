/*
 * Finds the current process name by trying three sources in turn: Application.getProcessName on
 * Android P and later, the ActivityManager list of running processes matched by pid, and the
 * /proc/<pid>/cmdline file. Each source falls through to the next when it cannot answer, and null
 * comes back only when the last one fails.
 */
package com.talriza.chat.startup;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.talriza.chat.VshowApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class ProcessNameUtils {

    public static String getProcessName(Context context) {
        // A context that is not an Application skips this API even on P and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Application) {
            return Application.getProcessName();
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            if (processInfoList != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                    // Null entries are skipped; only the entry whose pid equals this process's pid
                    // supplies the name.
                    if (processInfo != null && processInfo.pid == pid) {
                        String tag = VshowApplication.TAG;
                        new StringBuilder().append("get ProcessName ").append(processInfo.processName).append(" by method 1");
                        return processInfo.processName;
                    }
                }
            }
        }

        return getProcessNameFromProc();
    }

    public static String getProcessNameFromProc() {
        BufferedReader cmdLineReader = null;
        try {
            String procName = "/proc/" + android.os.Process.myPid() + "/cmdline";
            cmdLineReader = new BufferedReader(new FileReader(new File(procName)));
            // cmdline has no line break, so readLine returns the whole file and trim strips the
            // trailing NUL bytes; an empty file gives null here, which throws into the catch and
            // ends in a null result.
            String processName = cmdLineReader.readLine().trim();
            String tag = VshowApplication.TAG;
            new StringBuilder().append("get ProcessName ").append(processName).append(" by method 3");
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; a failed close is only printed and does not
            // change the result.
            if (cmdLineReader != null) {
                try {
                    cmdLineReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
