/*
 * Callback interface for home-feed results that also extends ErrorListener. Each method has an
 * empty default body, so an implementer overrides only the results it cares about, such as video
 * or user lists with a has-more flag, names, history, messages and page changes.
 */
package app.callback3;

import app.video.request.ErrorListener;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;
import java.util.List;

public interface HomeFeedListener extends ErrorListener {

    default void onVideoListLoaded(ArrayList<AfVideoInfo> list, boolean hasMore) {
    }

    default void onNameListLoaded(List<String> list) {
    }

    default void onMessage(String msg) {
    }

    default void onHistoryLoaded(List<String> list) {

    }


    default void onPageChanged(int position) {
    }

    default void onUsersLoaded(List<AfUserInfo> userList, boolean hasMore) {

    }
}
