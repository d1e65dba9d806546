// Stand-in for the Aliyun short-video SDK (proprietary, not served): an importer that writes the clip list
// as a JSON project file under the app's files folder (read back by the editor stand-in).
package com.aliyun.qupai.import_core;

import android.content.Context;

import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public final class AliyunImportCreator {
    private AliyunImportCreator() {
    }

    public static AliyunIImport getImportInstance(Context context) {
        return new Import(new File(context.getFilesDir(), "aliyun_projects"));
    }

    private static final class Import implements AliyunIImport {
        private final File dir;
        private final List<AliyunClip> clips = new ArrayList<>();

        Import(File dir) {
            this.dir = dir;
        }

        @Override
        public void setVideoParam(AliyunVideoParam param) {
        }

        @Override
        public void addMediaClip(AliyunClip clip) {
            clips.add(clip);
        }

        @Override
        public void addVideo(String path, long startTime, long endTime, Object transition, AliyunDisplayMode mode) {
            AliyunClip clip = new AliyunClip();
            clip.setSource(path);
            clip.setStartTime(startTime);
            clip.setEndTime(endTime);
            clip.setDisplayMode(mode);
            clips.add(clip);
        }

        @Override
        public String generateProjectConfigure() {
            dir.mkdirs();
            File file = new File(dir, "project_" + System.currentTimeMillis() + ".json");
            try (Writer w = new FileWriter(file)) {
                new Gson().toJson(clips, w);
            } catch (IOException e) {
                return null;
            }
            return file.getAbsolutePath();
        }
    }
}
