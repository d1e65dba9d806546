/*
 * Logging facade that runs most calls on a small thread pool and then either queues the line for
 * one background HandlerThread, which appends it to files in the external files directory, or
 * hands it to BuglyLog when queuing is refused. The level travels in Message.what as a character
 * code (68 D, 69 E, 73 I, 86 V, 87 W); codes 72 and 80 go to a separate HTTP log. Untagged methods
 * build the tag from the caller's file, method and line. Throwables skip the file and go to
 * BuglyLog and CrashReport.
 */
package com.talriza.chat.base.log;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.talriza.chat.base.net.ConnectivityStateHolder;

import app.util2.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class LogUtils {
	/**
	 * Class names skipped when searching the stack for the caller: Thread, whose getStackTrace
	 * frame is on top, and this class.
	 */
	private static final String threadName = Thread.class.getName();
	private static final String className = LogUtils.class.getName();

	/**
	 * Because the deque is unbounded, the pool starts a worker only when none is running, so tasks
	 * run on one thread in submission order; that worker exits after 20 s idle.
	 */
	private static final ExecutorService executor = new ThreadPoolExecutor(0, 2, 20L, TimeUnit.SECONDS,
			new LinkedBlockingDeque<>(), Util.threadFactory("logExecutors", false));

	private static HandlerThread logThread;
	private static Handler logHandler;

	private static final boolean loggable = Log.isLoggable("LannetroDisk", Log.VERBOSE);
	private static boolean consoleEnabled = true;

	private static boolean sendToHandler(String tag, String message, int what) {
		// A false return makes the caller fall back to BuglyLog; HTTP error lines (80) are queued
		// whatever ConnectivityStateHolder reports.
		if (!ConnectivityStateHolder.INSTANCE.getState() && what != 80) return false;
		// Only an empty tag together with an empty message is rejected here; writeLogLine later
		// drops a line if either one is empty.
		if (TextUtils.isEmpty(tag) && TextUtils.isEmpty(message)) return false;

		Message msg = new Message();
		Bundle bundle = new Bundle();

		bundle.putString("tag", tag);
		bundle.putString("msg", message);

		msg.what = what;
		msg.setData(bundle);

		// Lazily starts the writer thread and its handler once, under the class lock, so all file
		// writes happen on that single thread.
		if (logHandler == null) synchronized (LogUtils.class) {
			if (logHandler == null) {
				if (logThread == null) {
					logThread = new HandlerThread("VSLog");
					logThread.start();
				}
				logHandler = new LogWriteHandler(logThread.getLooper());
			}
		}

		logHandler.sendMessage(msg);

		return true;
	}

	private static StackTraceElement getCallerStack() {
		StackTraceElement stackTraceElement = null;

		// Takes the first non-native frame whose class is neither Thread nor LogUtils, which is
		// the code that called into logging.
		for (StackTraceElement frame : Thread.currentThread().getStackTrace())
			if (!frame.isNativeMethod() && !threadName.equals(frame.getClassName())) {
				if (className.equals(frame.getClassName())) continue;
				stackTraceElement = frame;
				break;
			}

		return stackTraceElement;
	}

	private static String getCallerLocation() {
		StackTraceElement stack = getCallerStack();

		if (stack == null) return "NoneStack ";

		if (stack.getFileName() == null) return "NoneFN";

		return stack.getFileName().replace("java", "") + stack.getMethodName() + "[L" + stack.getLineNumber() + "] ";
	}

	private static void logDebug(String tag, String msg) {
		if (!sendToHandler(tag, msg, 68)) BuglyLog.d(tag, msg);
	}

	/**
	 * Errors, HTTP errors, verbose and warnings also go to logcat when the LannetroDisk tag is
	 * loggable or console output is on. Debug and info never do.
	 */
	private static void logError(String tag, String msg) {
		if (!sendToHandler(tag, msg, 69)) BuglyLog.e(tag, msg);

		if (loggable || consoleEnabled) Log.e(tag, msg);
	}

	private static void logInfo(String tag, String msg) {
		if (!sendToHandler(tag, msg, 73)) BuglyLog.i(tag, msg);
	}

	private static void logHttpError(String tag, String msg) {
		if (!sendToHandler(tag, msg, 80)) BuglyLog.e(tag, msg);

		if (loggable || consoleEnabled) Log.e(tag, msg);
	}

	private static void logThrowable(Throwable th, String callerLocation) {
		// BuglyLog gets only the message under the caller-location tag; the full throwable goes to
		// CrashReport.
		BuglyLog.e(callerLocation, th.getMessage());
		CrashReport.postCatchedException(th);

		if (consoleEnabled) th.printStackTrace();
	}

	private static void logBundle(Bundle bundle, String tag) {
		if (bundle != null) {
			// Unlike the level methods, the bundle text always goes to BuglyLog and is also queued
			// for the file.
			String bundleText = bundle.toString();
			BuglyLog.i(tag, bundleText);
			sendToHandler(tag, bundleText, 73);
		}
	}

	private static void logVerbose(String tag, String msg) {
		if (!sendToHandler(tag, msg, 86)) BuglyLog.v(tag, msg);

		if (loggable || consoleEnabled) Log.v(tag, msg);
	}

	private static void logWarn(String tag, String msg) {
		if (!sendToHandler(tag, msg, 87)) BuglyLog.w(tag, msg);

		if (loggable || consoleEnabled) Log.w(tag, msg);
	}

	public static void reportThrowable(Throwable th) {
		// The location is taken here, on the calling thread, because the pool thread's stack no
		// longer contains the caller.
		String callerLocation = getCallerLocation();
		executor.submit(() -> {
			logThrowable(th, callerLocation);
		});
	}

	public static void reportBundle(Bundle bundle) {
		String callerLocation = getCallerLocation();
		executor.submit(() -> {
			logBundle(bundle, callerLocation);
		});
	}

	public static void verboseWithTag(String tag, String msg) {
		executor.submit(() -> {
			logVerbose(tag, msg);
		});
	}

	public static void warnWithTag(String tag, String msg) {
		executor.submit(() -> {
			logWarn(tag, msg);
		});
	}

	public static void debug(String msg) {
		debugWithTag(getCallerLocation(), msg);
	}

	public static void debugWithTag(String tag, String msg) {
		executor.submit(() -> {
			logDebug(tag, msg);
		});
	}

	public static void error(String msg) {
		errorWithTag(getCallerLocation(), msg);
	}

	public static void errorWithTag(String tag, String msg) {
		executor.submit(() -> {
			logError(tag, msg);
		});
	}

	public static void httpLog(String msg) {
		// Runs on the caller thread, not the executor, and ignores the result, so a line that
		// sendToHandler refuses goes nowhere else.
		sendToHandler("HttpLog", msg, 72);
	}

	public static void info(String msg) {
		infoWithTag(getCallerLocation(), msg);
	}

	public static void infoWithTag(String tag, String msg) {
		executor.submit(() -> {
			logInfo(tag, msg);
		});
	}

	// The tagged forms under the names most callers use.
	public static void info(String tag, String msg) {
		infoWithTag(tag, msg);
	}

	public static void debug(String tag, String msg) {
		debugWithTag(tag, msg);
	}

	public static void error(String tag, String msg) {
		errorWithTag(tag, msg);
	}

	public static void warn(String msg) {
		warnWithTag(getCallerLocation(), msg);
	}

	public static void warn(String tag, String msg) {
		warnWithTag(tag, msg);
	}

	public static void httpErrorWithTag(String tag, String msg) {
		executor.submit(() -> {
			logHttpError(tag, msg);
		});
	}

	/**
	 * Builds its own looper and LogWriteHandler in run; sendMessage does nothing until run has
	 * created the handler.
	 */
	static class LooperThread extends Thread {
		Handler handler;

		@Override
		public void run() {
			Looper.prepare();
			synchronized (this) {
				handler = new LogWriteHandler(Looper.myLooper());
			}
			Looper.loop();
		}

		void sendMessage(Message msg) {
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	static class LogWriteHandler extends Handler {
		/**
		 * The pattern has no year and ends in a space, so the process id follows the time
		 * directly.
		 */
		private static DateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss SSS ", Locale.getDefault());
		private File logFile = null;
		/**
		 * Kept per handler and never reset, so the banner is written once per handler, not again
		 * after a rollover.
		 */
		private boolean headerWritten = false;

		public LogWriteHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Keeps the current file while it does not exist yet or stays under 2 MiB (2097152) after
		 * adding more. Otherwise it is renamed to LannetroLog-bk.txt and writing starts over in
		 * LannetroLog.txt. more is a character count, so the limit is approximate.
		 */
		private File selectLogFile(long more) {
			// A file deleted from outside is kept and recreated by the append writer; at 2,097,000
			// bytes, a 200-character line gives 2,097,200, which is not below 2,097,152, so
			// rollover happens.
			if ((logFile != null) && (!logFile.exists() || logFile.length() + more < 2097152L)) {
				return logFile;
			}
			// Select different log file.
			File externalFilesDir = FileUtils2.getExternalFilesDirOrNull();
			if (externalFilesDir == null) {
				Log.e("LogUtils", "can not write log file. permission not granted.");
				return null;
			}
			String directoryPath = externalFilesDir.getAbsolutePath() + File.separator;
			FileUtils2.createDirIfMissing(directoryPath);
			if (logFile != null) {
				boolean rename = logFile.renameTo(new File(directoryPath + "LannetroLog-bk.txt"));
				new StringBuilder().append("rename log file ").append(rename);
			}
			logFile = new File(directoryPath + "LannetroLog.txt");
			return logFile;
		}

		private void writeLogLine(String tag, String msg, int type) {
			if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
				return;
			}

			// The size estimate counts only tag and message characters, not the timestamp, pid or
			// banner.
			File logFile = selectLogFile(tag.length() + msg.length());
			if (logFile == null) {
				Log.e("LogUtils", "cat not create log file");
				return;
			}

			synchronized (LogUtils.class) {
				FileWriter writer = null;
				try {
					// A new append-mode writer is opened and closed for each line, so every line
					// is flushed to disk before the next one.
					writer = new FileWriter(logFile, true);
					if (!headerWritten) {
						writer.write(" #    #   ####   #    #     #     #####\n");
						writer.write(" #    #  #       #   #      #       #\n");
						writer.write(" #    #   ####   ####       #       #\n");
						writer.write(" #    #       #  #  #       #       #\n");
						writer.write("  #  #   #    #  #   #      #       #\n");
						writer.write("   ##     ####   #    #     #       #\n");
						headerWritten = true;
					}
					writer.write(timeFormat.format(new Date(System.currentTimeMillis())));

					// With pid 1234, type 87 and tag Net this writes "1234 W/Net: ".
					writer.write(android.os.Process.myPid() + " " + ((char) type) + "/" + tag + ": ");

					writer.write(msg);
					writer.write('\n');
					writer.flush();
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (writer != null) {
						try {
							writer.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Synchronized on this handler; the HTTP file is reopened for each message, like the main
		 * log.
		 */
		private synchronized void writeHttpLog(String msg) {
			final File dir = FileUtils2.getExternalFilesDirOrNull();
			if (dir == null) {
				Log.e("LogUtils", "no permission to write http log");
				return;
			}

			String path = dir.getAbsolutePath() + File.separator + "http_log.txt";
			File logFile = new File(path);
			FileOutputStream fos = null;
			try {
				// Rollover happens at 10,000,000 bytes: the file is renamed to http_log_bak.txt
				// and a fresh File object is made for the same path.
				if (logFile.length() >= 10000000L) {
					String pathBk = dir.getAbsolutePath() + File.separator + "http_log_bak.txt";
					logFile.renameTo(new File(pathBk));
					logFile = new File(path);
				}
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS ", Locale.getDefault());
				String detailMsg = simpleDateFormat.format(new Date()) + msg + "\n";
				// After a successful rename the new file is empty and opened for append; append is
				// false only when the file is still at or over the limit, and then it is
				// overwritten from the start.
				fos = new FileOutputStream(logFile, logFile.length() < 10000000L);
				fos.write(detailMsg.getBytes());
			} catch (Exception e) {
				Log.e("LogUtils", "writeLog error:" + e);
			} finally {
				try {
					if (fos != null) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void handleMessage(Message msg) {
			final Bundle bundle = msg.getData();
			if (bundle == null) {
				return;
			}
			String tags = bundle.getString("tag");
			String msgs = bundle.getString("msg");

			switch (msg.what) {
				// Both HTTP codes go to http_log.txt and ignore the tag; any other code is written
				// as a normal line using that code as its level character.
				case 72:
				case 80:
					writeHttpLog(msgs);
					break;
				default:
					writeLogLine(tags, msgs, msg.what);
					break;
			}
		}
	}

}
