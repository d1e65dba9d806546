/*
 * Copies bundled asset folders whose names start with "template_" into a templates directory in
 * app storage, one file at a time. copyTemplates lists the asset root, collects matching folders,
 * and hands each file path to copyTemplateFile. That method skips any file already present, so
 * existing copies are never overwritten. Storage uses the external files directory when available
 * and internal storage otherwise.
 */
package app.templates;

import android.content.Context;

import com.talriza.chat.camera.recorder.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TemplateAssets {

    public static void copyTemplates(Context context) {
        try {
            // An IOException while listing aborts the whole copy. Per-file failures are handled
            // inside copyTemplateFile.
            String[] dirs = context.getAssets().list("");
            List<String> templates = new ArrayList<>(16);
            for (String dir : dirs) {
                if (dir.startsWith("template_")) {
                    templates.add(dir);
                }
            }
            for (String template : templates) {
                String[] names = context.getAssets().list(template);
                for (String name : names) {
                    // Produces an asset path such as "template_a/x.png".
                    String filename = template.concat(File.separator).concat(name);
                    copyTemplateFile(context, template, filename);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyStream(InputStream is, File file) throws IOException {
        // Deletes any existing target before copying. The try-with-resources closes the stream it
        // was given.
        if (file.exists()) {
            file.delete();
        }
        try (InputStream in = is) {
            FileUtil.copyStream(in, file);
        }
    }


    private static void copyTemplateFile(Context context, String template, String filename) {
        // Keeps the text after the last "/", so "template_a/x.png" becomes "x.png".
        String fileName = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
        File tdir = new File(getTemplatesDir(context), template);
        if (!tdir.exists()) {
            tdir.mkdirs();
        }
        File file = new File(tdir, fileName);
        if (!file.exists()) {
            try {
                InputStream is = context.getAssets().open(filename);
                copyStream(is, file);
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }
    }

    public static File getStorageDir(Context context) {
        // getExternalFilesDir may return null when external storage is unavailable, so internal
        // storage is used as the fallback.
        File dir = context.getExternalFilesDir("");
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    /**
     * Creates the "templates" subfolder on demand each time it is requested.
     */
    public static File getTemplatesDir(Context context) {
        File dir = getStorageDir(context);
        File file = new File(dir, "templates");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
