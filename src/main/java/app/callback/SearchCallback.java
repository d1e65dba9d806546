/*
 * Callback for a search screen: matching users, history and hot suggestions, keyword changes, and
 * errors with a code.
 */
package app.callback;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import java.util.List;

public interface SearchCallback {
    void onUsers(List<AfUserInfo> users);

    void onSuggestions(List<String> history, List<String> hot);

    void onKeywordChanged(String keyword);

    void onError(int code, String message);
}
