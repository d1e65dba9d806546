/*
 * Adds two success paths to ErrorListener: a load flagged by isLoadMore, and an append that
 * reports whether more pages remain.
 */
package app.callback5;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.List;

import app.video.request.ErrorListener;

/**
 * 视频列表回调接口
 */
public interface VideoListCallback extends ErrorListener {

    void onVideosLoaded(List<AfVideoInfo> videos, boolean isLoadMore);

    void onVideosAppended(List<AfVideoInfo> videos, boolean hasMore);
}
