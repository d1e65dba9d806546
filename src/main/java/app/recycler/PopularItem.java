package app.recycler;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

/**
 * An entry of the popular feed: a video (AfVideoInfoDemo) or an activity card (AfInvestInfoDemo).
 */
public interface PopularItem {
    boolean isLiked();

    String getCoverImage();

    int getWidth();

    int getHeight();

    boolean isVideo();

    String getTitle();

    AfUserInfo getUserInfo();

    long getJoincount();

    String getInvestTitle();
}
