/*
 * Holds the preview data as LiveData fields: the item list, the selected music, the detail info,
 * the playback speed, and loading and completion flags.
 */
package com.talriza.chat.camera.mvcut.vm

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.talriza.chat.camera.mvcut.album.MvItemData
import com.talriza.chat.camera.mvcut.preview.MvCutBottomPreviewFragment
import com.talriza.chat.data.bean.MvDetailInfo

class MvCutPreviewViewModel(fragmentActivity: FragmentActivity): BaseMvCutViewModel(fragmentActivity) {
    /**
     * With private set, observers keep one fixed LiveData object while callers still change its
     * value through setValue or postValue.
     */
    var mvItems = MutableLiveData<List<MvItemData>>()
        private set
    var selectedMusic = MutableLiveData<MvCutBottomPreviewFragment.SelectMusicInfo>()
        private set
    var mvDetail = MutableLiveData<MvDetailInfo>()
        private set
    var speed = MutableLiveData<Float>()
        private set
    var loading = MutableLiveData<Boolean>()
        private set
    var completed = MutableLiveData<Boolean>()
        private set
}
