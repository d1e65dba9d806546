package com.talriza.chat.me.setting.settings.cache.ui.main.adapter;

/**
 * A group header of the cache page (stickers, MV, music, effects, other): its name, the formatted
 * total size, the size in bytes, whether its items may be listed under it, and its checked and
 * expanded states.
 */
public class GroupInfo {
    private final String name;
    private String desc;
    private long size;
    private final boolean showSub;
    private boolean checked;
    private boolean expanded;

    public GroupInfo(String name, String desc, long size, boolean showSub) {
        this.name = name;
        this.desc = desc;
        this.size = size;
        this.showSub = showSub;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean canShowSub() {
        return showSub;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
