/*
 * Wraps notice requests: listing notices, reporting their status, fetching official news and
 * tutorials, and following the user behind a notice. Most calls pass the caller's callbacks
 * straight to NoticeService, and NoticesManager supplies the paging cursor for news and tutorials.
 * Following works differently: it goes through UseOkHttp, marks the repository busy until the
 * reply is handled, and reports to the NoticeCallback given at construction.
 */
package app.video.request;

import com.talriza.chat.data.NoticesManager;
import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.TutorialInfo;
import com.talriza.chat.net.NoticeService;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.request.FollowRequest;

import networking.ResponseCallback;
import im.callback.ErrorCallback;

import java.util.Collection;
import java.util.List;

public class NoticeRepository {
    private UseOkHttp httpClient;
    private NoticeCallback listener;
    private volatile boolean isLoading = false;
    private NoticeService noticeService;

    public NoticeRepository() {
        this(null);
    }

    public NoticeRepository(NoticeCallback listener) {
        if (listener != null) {
            this.listener = listener;
        } else {
            // A no-op listener is used when none is given, so follow results can be delivered
            // without a null check.
            this.listener = new NoticeCallback() {
                @Override
                public void onError(int code, String msg) {
                }

                @Override
                public void onNoticeResult(NoticeInfo info, int status) {
                }
            };
        }

        // The field is always null at this point, so each repository creates its own client.
        if (httpClient == null) {
            httpClient = new UseOkHttp();
        }

        noticeService = new NoticeService();
    }

    public void reportStatus(NoticeInfo.NoticeType type, long time, ResponseCallback<String> callback) {
        noticeService.reportNoticeStatus(type, 0L, time, callback, null);
    }

    public void fetchNotices(NoticeInfo.NoticeType type, int page, long time,
                             ResponseCallback<List<NoticeInfo>> callback, ErrorCallback error) {
        noticeService.getNotice(type, page, time, callback, error);
    }

    /**
     * True from the start of follow until its reply has been handled, whether it succeeded or
     * failed.
     */
    public boolean isBusy() {
        return isLoading;
    }

    private void handleFollowResult(NoticeInfo info, int position, int code, int errorCode,
                                    String errorMsg, Object reason, Object object) {
        isLoading = false;
        // Success needs errorCode 0 and a non-null reason; the notice and its list position then
        // go to onNoticeResult. Any other reply goes to onError with the returned code and
        // message.
        if (errorCode == 0 && reason != null) {
            if (listener != null) {
                listener.onNoticeResult(info, position);
            }
        } else {
            if (listener != null) {
                listener.onError(errorCode, errorMsg);
            }
        }
    }

    public void follow(final NoticeInfo info, final int position) {
        if (info == null) {
            return;
        }
        String userId = info.getUserId();
        FollowRequest request = new FollowRequest(userId, true);
        // Set before the request starts so that isBusy already reports true while the request is
        // in flight.
        isLoading = true;
        httpClient.Follow(request.toJson(), userId, (code, errorCode, errorMsg, reason, object) ->
            handleFollowResult(info, position, code, errorCode, errorMsg, reason, object));
    }

    public void fetchOfficialNews(NewsInfo info, ResponseCallback<Collection<NewsInfo>> callback,
                                  ErrorCallback error) {
        // The paging cursor is looked up in NoticesManager from the given item.
        long cursor = NoticesManager.getInstance().getNewsCursor(info);
        noticeService.getOfficialNews(cursor, callback, error);
    }

    public void fetchTutorial(TutorialInfo info, ResponseCallback<Collection<TutorialInfo>> callback,
                              ErrorCallback error) {
        long cursor = NoticesManager.getInstance().getTutorialCursor(info);
        noticeService.getTutorial(cursor, callback, error);
    }

    public interface NoticeCallback extends ErrorListener {
        void onNoticeResult(NoticeInfo info, int position);
    }
}
