package app.video4;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import app.state2.ToggleState;

import java.util.List;

/**
 * Receives a video list with its toggle state, and single-item updates.
 */
public interface MyVideoView {
    void loadVideos(List<AfVideoInfo> list, ToggleState state);
    void onItemUpdated(int index, String enterTime, int type);
}
