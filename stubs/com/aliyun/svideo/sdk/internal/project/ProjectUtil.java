// Stand-in for the Aliyun short-video SDK (proprietary, not served): reads an edit project file through a JSONSupport; null when it cannot be read.
package com.aliyun.svideo.sdk.internal.project;

import com.aliyun.jasonparse.JSONSupport;

import java.io.File;

public final class ProjectUtil {
    private ProjectUtil() {
    }

    public static Project readProject(File file, JSONSupport json) {
        if (file == null || !file.isFile() || json == null) {
            return null;
        }
        try {
            return json.readValue(file, Project.class);
        } catch (Exception e) {
            return null;
        }
    }
}
