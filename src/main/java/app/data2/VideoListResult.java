/*
 * Public-field holder pairing lists of video and duet beans with a cursor string and a hasMore
 * flag.
 */
package app.data2;

import com.talriza.chat.discover.common.bean.AfJoinDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.List;

public class VideoListResult {
    public String cursor;

    public List<AfVideoInfo> videos;

    public boolean hasMore;

    public List<AfJoinDuetInfo> duets;
}
