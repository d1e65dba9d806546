/*
 * Receives video-list results, either as a status event with a message and code or as loaded
 * videos with a toggle state.
 */
package video;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.List;

import app.state2.ToggleState;

public interface VideoListCallback {
    void onVideoStatus(int event, String message, int status);
    void onVideosLoaded(List<AfVideoInfo> videos, ToggleState state);
}
