/*
 * Installs MultiDex on the given context through a lazily created singleton. It times the call,
 * then deletes a load_dex.tmp file from the cache directory and kills the current process.
 */
package com.talriza.chat.dex;

import android.content.Context;

import androidx.multidex.MultiDex;

import java.io.File;

@Deprecated
public class MultiDexInstaller {

    private void deleteLoadDexFile(Context context) {
        try {
            File loadDexFile = new File(context.getCacheDir().getAbsolutePath(), "load_dex.tmp");
            if (loadDexFile.exists()) {
                loadDexFile.delete();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void killProcessAfterClear(Context context) {
        deleteLoadDexFile(context);
        //直接干掉进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void install(Context context) {

            long start = System.currentTimeMillis();
            // Runs on the caller's thread. MultiDexLoadActivity calls it from a background thread.
            MultiDex.install(context);
            long duration = System.currentTimeMillis() - start;

            new StringBuilder().append("MultiDex.install \u7ed3\u675f\uff0c\u8017\u65f6: ").append(duration);
        // Runs after install succeeds, so every normal call ends with the process terminated.
        killProcessAfterClear(context);
    }

    private MultiDexInstaller() {}

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialisation
     * creates the instance once, without locking.
     */
    private static class SingletonHolder {
        private static final MultiDexInstaller instance = new MultiDexInstaller();
    }

    public static MultiDexInstaller getInstance() {
        return MultiDexInstaller.SingletonHolder.instance;
    }

}
