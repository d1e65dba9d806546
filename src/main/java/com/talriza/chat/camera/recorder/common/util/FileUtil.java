package com.talriza.chat.camera.recorder.common.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a stream, or the content behind a URL, into a file. The file is overwritten; the caller
 * closes the stream it passes in.
 */
public class FileUtil {

    public static void copyStream(InputStream in, File dst) throws IOException {
        if (in == null) {
            throw new IOException("no input for " + dst);
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(dst, false))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** For URLs that the content resolver does not serve (http, https, ...). */
    public static void copyFromUri(String uri, File dst) throws IOException {
        try (InputStream in = new URL(uri).openStream()) {
            copyStream(in, dst);
        }
    }
}
