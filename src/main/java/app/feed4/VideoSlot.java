/*
 * Plain holder tying a video to a position and a selection flag.
 */
package app.feed4;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

public class VideoSlot {
    public AfVideoInfo video;
    public int position;
    public boolean selected;
}
