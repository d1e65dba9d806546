package com.talriza.chat.me.person.me.protocol;

import com.talriza.chat.data.bean.PhotoThumbnailInfo;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.CreatorCenterInfo;

import java.util.List;

/**
 * The Me tab's view, as LogoutPresenter reports to it: list counts, received likes, photo
 * thumbnails and the creator-center entry.
 */
public interface MeView {
    void onListNumLoaded(AfListNumInfo info);

    void onError(int errorCode, String errorMessage, int type);

    void onReceiveLikes(Long likes);

    void onReceiveLikesError(int errorCode, String errorMessage);

    void onThumbnailsLoaded(List<PhotoThumbnailInfo> thumbnails);

    void onThumbnailsError(int errorCode, String errorMessage);

    void setCreatorInfo(CreatorCenterInfo info);
}
