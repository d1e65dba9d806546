package app.data.model;

/**
 * Posted when a share finished; vid and shareCount are set when the share screen knows them.
 */
public class ShareInfoEvent {
    public boolean shared;
    public String vid;
    public int shareCount;

    public ShareInfoEvent(boolean shared) {
        this.shared = shared;
    }

    public ShareInfoEvent(boolean shared, String vid, int shareCount) {
        this.shared = shared;
        this.vid = vid;
        this.shareCount = shareCount;
    }
}
