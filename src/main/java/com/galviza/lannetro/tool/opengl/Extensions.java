/*
 * Reads a raw resource as UTF-8 text line by line, adding a newline after each line so shader
 * source keeps its line breaks.
 */
package com.galviza.lannetro.tool.opengl;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads shader source from raw resources.
 */
public final class Extensions {

    private Extensions() {
    }

    /** The text of a raw resource; "" when it cannot be read. */
    public static String readTextFileFromResource(Context context, int resourceId) {
        StringBuilder body = new StringBuilder();
        try (InputStream in = context.getResources().openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure is printed and becomes an empty string rather than an exception, so
            // callers must treat "" as failure.
            return "";
        }
        return body.toString();
    }
}
