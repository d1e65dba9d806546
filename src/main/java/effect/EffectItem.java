package effect;

/**
 * One colour filter: its shown name, icon, lookup-table file and download state.
 * Built-in filters are found on disk (FilterEnum); the others get their file from a download
 * (url), which sets localPath once it is done.
 */
public class EffectItem {
    private int id;
    private String name;
    private String type;
    private String iconPath;
    /** The lookup table that the filter applies. */
    private String path;
    private int iconRes;
    private float percent;
    private String localPath;
    private String url;
    /** Download stage of the filter's file (see DownLoadSource stages); 0 = not started. */
    private int status;

    /**
     * A filter that is on disk already: iconPath is its png icon and cubePath its lookup table,
     * which is also its url, so the filter is usable at once.
     */
    public EffectItem(String name, String iconPath, String cubePath, int iconRes, int id, float percent) {
        this.name = name;
        this.iconPath = iconPath;
        this.path = cubePath;
        this.localPath = cubePath;
        this.url = cubePath;
        this.iconRes = iconRes;
        this.id = id;
        this.percent = percent;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getIconPath() {
        return iconPath;
    }

    /** The lookup table to apply: the downloaded file when there is one. */
    public String getPath() {
        return localPath != null && !localPath.isEmpty() ? localPath : path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
