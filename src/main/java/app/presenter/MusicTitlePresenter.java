/*
 * Sends a music title update through UseOkHttp and tells a BaseListener how it went. Success for
 * request 47 calls onComplete, and any non-zero ret calls onError.
 */
package app.presenter;

import com.talriza.chat.net.UseOkHttp;

import app.feed2.BaseListener;
import networking.ResultListener;

public class MusicTitlePresenter implements ResultListener {

    private BaseListener view;
    private UseOkHttp http;

    public MusicTitlePresenter(BaseListener vUnit) {
        view = vUnit;
        if(http == null) {
            http = new UseOkHttp();
        }
    }

    public void updateMusicTitle(String musicId,String newTitle) {
        http.updateMusicTitle(musicId, newTitle, this);
    }

    @Override
    public void AfOnResult(int requestid, int ret, String msg, Object data, Object extra) {
        if (ret == 0) {
            switch (requestid) {
                // Successful responses for any other request id are ignored.
                case 47:
                    view.onComplete();
                    break;
            }

        } else {
            view.onError(ret, msg);
        }
    }
}
