package app.message.callback;

import com.talriza.chat.data.bean.NewsInfo;

import java.util.Collection;

/**
 * What the news presenter hands back to its page (NewsFragment): a loaded batch of official news
 * and request errors.
 */
public interface NewsCallback {
    void onDataLoaded(Collection<NewsInfo> data);

    void onError(int errorCode, String errorMsg);
}
