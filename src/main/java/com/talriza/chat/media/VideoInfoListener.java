/*
 * Callback interface with one method that receives an AfVideoInfo.
 */
package com.talriza.chat.media;

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

public interface VideoInfoListener {

    void onVideoInfo(AfVideoInfo videoInfo);

}
