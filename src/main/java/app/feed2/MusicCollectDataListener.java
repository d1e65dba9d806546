/*
 * Receiver for a music collection screen: messages, title, count, loading, an empty state, a music
 * bean, and a result code with page.
 */
package app.feed2;

import com.talriza.chat.collect.common.bean.AfMusicColletInfo;

public interface MusicCollectDataListener {
    void showMessage(String message);

    void showTitle(String title);

    void showCount(String json, int count);

    void showLoading(boolean fg);

    void showEmpty();

    void showMusicInfo(AfMusicColletInfo info);

    void onResult(int code, String message, int page);
}
