package com.talriza.chat.utils;

import android.content.Context;

import com.talriza.chat.VshowApplication;

import java.io.File;
import java.io.IOException;

import executor.AppExecutors;

/**
 * The working directories of recording and editing (compose, temp, record-edit, drafts, project
 * JSON), as paths ending with a separator, plus new file paths in them and background runners for
 * the file work.
 */
public final class CacheDirs {

    private CacheDirs() {
    }

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    private static File base(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File external = app.getExternalFilesDir(null);
        return external != null ? external : app.getFilesDir();
    }

    public static String getComposeDir(Context context) {
        return dir(base(context), "compose");
    }

    public static String getTempVideoDir(Context context) {
        return dir(base(context), "temp_video");
    }

    public static String getRecordEditDir(Context context) {
        return dir(base(context), "record_edit");
    }

    public static String getDraftRootDir(Context context) {
        return dir(base(context), "draft");
    }

    public static String getDraftVideoDir(Context context) {
        return dir(new File(getDraftRootDir(context)), "video");
    }

    /** The draft directory that belongs to an editor project file. */
    public static String getDraftDir(Context context, String projectPath) {
        String name = projectPath == null ? "unknown" : new File(projectPath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return dir(new File(getDraftRootDir(context)), name);
    }

    public static String getProjectJsonDir() {
        return dir(base(VshowApplication.getAppContext()), "project_json");
    }

    public static String newProjectJsonPath() {
        return getProjectJsonDir() + System.currentTimeMillis() + ".json";
    }

    /** A new, empty project JSON file; its path. */
    public static String createProjectJsonFile() {
        String path = newProjectJsonPath();
        try {
            new File(path).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String newCoverPath(Context context) {
        return getComposeDir(context) + "cover_" + System.currentTimeMillis() + ".jpg";
    }

    /** Deletes the file or the directory tree; true when nothing is left. */
    public static boolean deleteFileOrDir(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDir(child);
            }
        }
        return file.delete();
    }

    public static void runOnBackground(Runnable task) {
        AppExecutors.getInstance().getExecutor().execute(task);
    }

    public static void runOnIoThread(Runnable task) {
        AppExecutors.getInstance().getExecutor().execute(task);
    }
}
