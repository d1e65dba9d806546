/*
 * Uncaught-exception handler that writes the thread name, exception class and each stack frame,
 * one per line, to a file named error in the app's storage directory, then ends the process.
 */
package crash;

import android.os.Process;

import com.rentevo.mvlibrary.utils.StorageUtils2;

import app.mv.common.AppContext;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        new StringBuilder().append("uncaughtException:  ").append(e.getLocalizedMessage());
        StringBuilder stringBuilder = new StringBuilder();
        // The record starts with the thread name and the exception's simple class name, without
        // the message.
        stringBuilder.append(t.getName()).append(":").append(e.getClass().getSimpleName())
                .append(System.lineSeparator());
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (StackTraceElement s : stackTrace) {
            stringBuilder.append(s.toString());
            stringBuilder.append(System.lineSeparator());
        }
        // The write happens before the process is killed, so it must finish synchronously for the
        // trace to be kept.
        StorageUtils2.writeFile(StorageUtils2.getStorageDir(AppContext.getContext()),"error",stringBuilder.toString());
        // The process is killed right after the write; System.exit follows it.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
