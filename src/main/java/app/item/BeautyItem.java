package app.item;

/**
 * One entry of the beauty panel: its name and icon, the beauty type it drives, its level, and the
 * panel's enabled, checked and selected flags for it.
 */
public class BeautyItem {
    private final int nameRes;
    private final int iconRes;
    private final int type;
    private float level;

    public boolean enabled = true;
    public boolean checked;
    public boolean selected;

    public BeautyItem(int nameRes, int iconRes, int type) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.type = type;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getType() {
        return type;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }
}
