package app.message.callback;

import com.talriza.chat.data.bean.NoticeInfo;

import java.util.List;

/**
 * What the notice presenter hands back to its page: a loaded page of notices, a row whose follow
 * state changed, the text of a clear action and request errors.
 */
public interface NoticeCallback {
    void onLoadSuccess(long lastId, List<NoticeInfo> result);

    void onFollowClick(NoticeInfo info, int position);

    void onClearAction(String str);

    void onError(int code, String err);
}
