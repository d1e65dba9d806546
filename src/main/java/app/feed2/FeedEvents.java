/*
 * Contract for a feed. The nested FeedView is the display side: it shows videos with a has-more
 * flag, follow and count updates, beans and loading state, and receives errors. The outer methods
 * are user actions on items: click, playback progress, follow, unfollow and share.
 */
package app.feed2;

import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import app.video.request.ErrorListener;

import java.util.List;

public interface FeedEvents {
    interface FeedView extends ErrorListener {
        void showFollow(String json);

        void showVideos(List<AfVideoInfo> videos, boolean hasMore);

        void showCount(String json, int position);

        void showDuet(AfDuetInfo info);

        void showInvest(AfInvestInfo info);

        void showGalas(GalasInfo info);

        void showLoading(boolean fg);
    }

    void onItemClick(String id);

    void onProgress(String url, int position, int duration);

    void onFollow(String id);

    void onUnfollow(String id);

    void onShare(String id);
}
