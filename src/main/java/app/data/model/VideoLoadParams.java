/*
 * Bundle of load arguments keyed by an int request type. The one-argument constructor leaves the
 * defaults in place: index -1, title null, flags 0 and videoInfo null. The five-argument
 * constructor sets every field.
 */
package app.data.model;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

public class VideoLoadParams {
    public int requestType;
    public int index = -1;
    public String title = null;
    public int flags = 0;
    public AfVideoInfo videoInfo = null;

    public VideoLoadParams(int requestType) {
        this.requestType = requestType;
    }

    public VideoLoadParams(int requestType, int index, String title, int flags, AfVideoInfo videoInfo) {
        this.requestType = requestType;
        this.index = index;
        this.title = title;
        this.flags = flags;
        this.videoInfo = videoInfo;
    }
}
