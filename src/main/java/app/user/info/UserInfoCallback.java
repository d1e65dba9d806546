/*
 * Delivers a list of AfUserInfo entries to the implementer.
 */
package app.user.info;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import java.util.List;

public interface UserInfoCallback {
    void onUserInfo(List<AfUserInfo> userInfoList);
}
