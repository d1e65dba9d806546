/*
 * Immutable bundle of an int code, a name, an MvDetailInfo and an AfVideoInfo, all set in the
 * constructor. Getters expose the video, the code and the name.
 */
package app.data.model;

import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

public class MvVideoItem {
    private MvDetailInfo mvDetail;
    private AfVideoInfo videoInfo;
    private int code;
    private String name;

    public MvVideoItem(int code, String name, MvDetailInfo mvDetail, AfVideoInfo videoInfo) {
        this.code = code;
        this.name = name;
        this.mvDetail = mvDetail;
        this.videoInfo = videoInfo;
    }

    public AfVideoInfo getVideoInfo(){
        return videoInfo;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
