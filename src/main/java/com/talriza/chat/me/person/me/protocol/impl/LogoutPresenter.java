/*
 * Loads profile-page data for MeView through ProfileRepository: a list count, a fan or like count,
 * photo thumbnails and creator-center info. Each request is fired with its own ApiCallback, and
 * each callback checks again that the view is attached, because results arrive after the call
 * returns. loadAfListNum also starts loadCreatorCenter, but only after its own guards pass. Error
 * callbacks first call the ApiCallback base handler and then forward codes and messages to
 * view-specific error methods.
 */
package com.talriza.chat.me.person.me.protocol.impl;

import android.content.Intent;
import android.text.TextUtils;

import app.login.facebook.FacebookLoginManager;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.net.response.PhotoThumbnaiResponse;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.CreatorCenterInfo;

import app.profile.ProfileRepository;

import callback.ApiCallback;

import video.api.VideoDataApi;

import com.talriza.chat.me.person.me.protocol.MeView;

public class LogoutPresenter extends BasePresenter<MeView> {

    /**
     * Read only by forwardActivityResult; when it is null, activity results are not forwarded.
     */
    private FacebookLoginManager activityHolder;
    private VideoDataApi model = new ProfileRepository();

    public void loadAfListNum(String uid) {
        // A null or empty uid returns before any request, so the creator-center load chained below
        // is skipped as well.
        if (uid == null || uid.isEmpty()) {
            return;
        }
        if (isViewAttached()) {
            model.getListNum(uid, new ApiCallback<AfListNumInfo>() {

                @Override
                public void onError(int errorCode, String errorMessage, int requewtId) {
                    super.onError(errorCode, errorMessage, requewtId);
                    if (isViewAttached()) {
                        getView().onError(errorCode, errorMessage, requewtId);
                    }
                }

                @Override
                public void onSuccess(AfListNumInfo response) {
                    if (isViewAttached()) {
                        getView().onListNumLoaded(response);
                    }
                }
            });
        }else {
		// A detached view also returns early, skipping both the list-count request and
		// loadCreatorCenter.
		return;
	}
       // The creator-center request is issued immediately after getListNum is queued, without
       // waiting for the list-count result, so the two responses can arrive in either order.
       loadCreatorCenter();
    }

    public void loadFansCount(String userId) {
        // TextUtils.isEmpty covers both null and "", so no request is sent for either.
        if (!TextUtils.isEmpty(userId)) {
            model.getUserCount(userId, new ApiCallback<Long>() {
                @Override
                public void onError(int errorCode, String errorMessage, int requewtId) {
                    super.onError(errorCode, errorMessage, requewtId);
                    if (isViewAttached()) {
                        getView().onReceiveLikesError(errorCode, errorMessage);
                    }
                }

                @Override
                public void onSuccess(Long response) {
                    if (isViewAttached()) {
                        getView().onReceiveLikes(response);
                    }
                }
            });
        }
    }

    public void loadPhotoThumbnail(String uid) {
        if (!TextUtils.isEmpty(uid)) {

            model.getPhotoThumbnails(uid, 5, new ApiCallback<PhotoThumbnaiResponse>() {
                @Override
                public void onError(int errorCode, String errorMessage, int requewtId) {
                    super.onError(errorCode, errorMessage, requewtId);
                    if (isViewAttached()) {
                        getView().onThumbnailsError(errorCode, errorMessage);
                    }
                }

                @Override
                public void onSuccess(PhotoThumbnaiResponse response) {
                    if (isViewAttached()) {
                        // A null response still reaches the view as a null list, so the view is
                        // always told the request finished.
                        if (null != response) {
                            getView().onThumbnailsLoaded(response.data);
                        } else {
                            getView().onThumbnailsLoaded(null);
                        }
                    }
                }
            });
        }
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the holder and its Facebook login must exist; otherwise the result is silently not
        // delivered to the Facebook CallbackManager.
        if (null != activityHolder && activityHolder.getFacebookLogin() != null) {
            activityHolder.getFacebookLogin().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }


    public void loadCreatorCenter() {
        // Success with a null response and any error both end in setCreatorInfo(null), so the view
        // gets one call per request either way.
        ApiCallback<CreatorCenterInfo> apiCallback = new ApiCallback<CreatorCenterInfo>() {
            @Override
            public void onSuccess(CreatorCenterInfo response) {
                if (isViewAttached()) {
                    if (null != response) {
                        getView().setCreatorInfo(response);
                    } else {
                        getView().setCreatorInfo(null);

                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, int requewtId) {
                super.onError(errorCode, errorMessage, requewtId);
                if(isViewAttached()) {
                    getView().setCreatorInfo(null);
                }
            }
        };
        model.getCreatorCenter(apiCallback);
    }

}
