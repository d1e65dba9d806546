package com.talriza.chat.me.setting.settings.cache.ui.main.adapter;

import com.talriza.chat.me.setting.settings.cache.IconInfo;

import java.util.Collections;
import java.util.List;

/**
 * One cleanable item of the cache page (a sticker, MV, music, effect or makeup, or another cache
 * file): its name, a size-and-time description, its icon, its size in bytes and the files that
 * cleaning it deletes. Starts unchecked.
 */
public class SubInfo {
    private final String name;
    private final String desc;
    private final IconInfo icon;
    private final long size;
    private final List<String> files;
    private boolean checked;

    public SubInfo(String name, String desc, IconInfo icon, long size, String path) {
        this(name, desc, icon, size, path == null ? null : Collections.singletonList(path));
    }

    public SubInfo(String name, String desc, IconInfo icon, long size, List<String> files) {
        this.name = name;
        this.desc = desc;
        this.icon = icon;
        this.size = size;
        this.files = files;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public IconInfo getIcon() {
        return icon;
    }

    public long getSize() {
        return size;
    }

    public List<String> getFiles() {
        return files;
    }

    /** The entry's first path (the one its age is read from), or null when it has none. */
    public String getFirstFile() {
        return files == null || files.isEmpty() ? null : files.get(0);
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
