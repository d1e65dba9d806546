package com.rentevo.mvlibrary.utils;

import com.galviza.lannetro.mv.model.SourceInfo;
import com.galviza.lannetro.mv.utils.Convert;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads an MV template's sourceInfo.json. The file is optional: a missing or unreadable file
 * gives null.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static SourceInfo readSourceInfo(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new FileReader(file)) {
            return Convert.fromJson(reader, SourceInfo.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
