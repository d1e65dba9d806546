package app.video4;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import app.state2.ToggleState;

import java.util.List;

/**
 * The "my videos" page as its presenter sees it (MyVideoPresenter -> PersonMyVideoFragment): a loaded
 * page of videos with its toggle state, or a load error (code, message, request type).
 */
public interface MyVideoView {
    void showVideos(List<AfVideoInfo> list, ToggleState state);
    void showError(int code, String msg, int type);
}
