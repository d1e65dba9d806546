/*
 * Loads a user's video list through a VideoDataApi backed by ProfileRepository and passes the
 * result or error to the attached MyVideoView. Each call builds a new RequestCallback and keeps it
 * in a field, so a repeat call can be refused while that callback is active. A preference flag
 * picks one of two repository methods, and both branches handle results the same way.
 */
package com.talriza.chat.me.person.video.protocol.impl;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.me.person.RequestCallback;
import com.talriza.chat.net.response.VideosResponse;
import com.talriza.chat.utils.AppPreferences;
import java.util.ArrayList;
import app.video4.MyVideoView;
import app.state2.ToggleState;
import video.api.VideoDataApi;
import app.profile.ProfileRepository;

public class MyVideoPresenter extends BasePresenter<MyVideoView> {
    private VideoDataApi model = new ProfileRepository();
    private RequestCallback<VideosResponse> videoCallback;

    public void loadVideos(final long activity, String userCode, final ToggleState toggleState) {
        // Returns without a request when RequestCallback.isActiveRequest reports true for this
        // activity and the stored callback, so repeated calls don't stack requests.
        if (RequestCallback.isActiveRequest(activity, videoCallback)) return;

        // The isNewApi preference only decides which repository method runs: getVideos here,
        // fetchVideoListPage in the else branch.
        if (AppPreferences.getInstance().isNewApi()) {
            videoCallback = new RequestCallback<VideosResponse>(activity) {
                @Override
                public void handleError(int errorCode, String msg, int activity) {
                    // Results that arrive after the view detaches are dropped, and errors are
                    // shown with the fixed value 13 as the third argument.
                    if (isViewAttached()) {
                        getView().showError(errorCode, msg, 13);
                    }
                }

                @Override
                public void handleSuccess(VideosResponse bean) {
                    if (isViewAttached()) {
                        ArrayList data = bean == null ? null : bean.getData();
                        if (toggleState != null) {
                            // Encodes the paging state for the view: a null response gives -1,
                            // isHasNext true gives 1, and otherwise 2. For example, a last page
                            // with hasNext false sets index to 2.
                            toggleState.index = bean == null ? -1 : (bean.isHasNext() ? 1 : 2);
                        }
                        getView().showVideos(data, toggleState);
                    }
                }
            };
            model.getVideos(activity, userCode, toggleState, videoCallback);
        } else {
            videoCallback = new RequestCallback<VideosResponse>(activity) {
                @Override
                public void handleError(int errorCode, String msg, int activity) {
                    if (isViewAttached()) {
                        getView().showError(errorCode, msg, 13);
                    }
                }

                @Override
                public void handleSuccess(VideosResponse bean) {
                    if (isViewAttached()) {
                        ArrayList data = bean == null ? null : bean.getData();
                        if (toggleState != null) {
                            // Same paging encoding as the other branch: -1 for no response, 1 when
                            // more pages follow, 2 on the last page.
                            toggleState.index = bean == null ? -1 : (bean.isHasNext() ? 1 : 2);
                        }
                        getView().showVideos(data, toggleState);
                    }
                }
            };
            model.fetchVideoListPage(activity, userCode, toggleState, videoCallback);
        }
    }
}
