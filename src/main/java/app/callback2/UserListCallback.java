package app.callback2;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import java.util.List;

/**
 * The view of the following list page (PersonFollowingFragment) that PersonFollowingPresenter reports to:
 * a follow-change message, an error, the followed and requested ids, and a loaded page of users.
 */
public interface UserListCallback {
    void onMessage(String message);

    void onError(int requestCode, String msg);

    void onListsLoaded(List<String> followedIds, List<String> requestIds);

    void onUsersLoaded(List<AfUserInfo> users);
}
