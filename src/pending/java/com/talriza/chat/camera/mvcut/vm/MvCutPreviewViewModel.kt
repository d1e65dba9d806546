package com.talriza.chat.camera.mvcut.vm

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.w_2
import com.talriza.chat.camera.mvcut.album.MvItemData
import com.talriza.chat.camera.mvcut.preview.MvCutBottomPreviewFragment
import com.talriza.chat.data.bean.MvDetailInfo

class MvCutPreviewViewModel(fragmentActivity: FragmentActivity): BaseMvCutViewModel(fragmentActivity) {
    /**
     * Setters are private, so outside code can't replace these holders and only ever sees the
     * instances created here.
     */
    var mvItems = w_2<List<MvItemData>>()
        private set
    var selectedMusic = w_2<MvCutBottomPreviewFragment.SelectMusicInfo>()
        private set
    var mvDetail = w_2<MvDetailInfo>()
        private set
    var speed = w_2<Float>()
        private set
    var loading = w_2<Boolean>()
        private set
    var completed = w_2<Boolean>()
        private set
}
