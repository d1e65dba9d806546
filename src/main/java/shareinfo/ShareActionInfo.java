package shareinfo;

/**
 * A share answer handed to the share dialog: the link to share, the watermarked video urls (common and Instagram)
 * and the share action (1 Facebook link, 2 copy link, 4 WhatsApp, 5 Instagram feed, 7 Instagram story, 0 save).
 */
public class ShareActionInfo {
    public String link;
    public String waterUrl;
    public String insWaterUrl;
    public int type;

    public ShareActionInfo(String link, String waterUrl, String insWaterUrl, int type) {
        this.link = link;
        this.waterUrl = waterUrl;
        this.insWaterUrl = insWaterUrl;
        this.type = type;
    }
}
