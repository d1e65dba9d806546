package app.video.callback;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import app.state2.ToggleState;

import java.util.List;

/**
 * @Description video列表回调
 **/
public interface VideoListCallback {

    /**
     * 数据回调
     */
    void onVideosLoaded(List<AfVideoInfo> videos, ToggleState state);

    /**
     * 上拉加载回调
     */
    void onVideosAppended(List<AfVideoInfo> videos, boolean isFromDb);

    /**
     * 下拉刷新回调
     */
    void onVideosRefreshed(List<AfVideoInfo> videos, boolean isFromDb);

    /**
     * 视频执行对应操作回调
     * @param state 状态
     * @param videoId 视频id
     * @param actCode 操作标识
     * */
    void onVideoAction(int state, String videoId, int actCode);
}
