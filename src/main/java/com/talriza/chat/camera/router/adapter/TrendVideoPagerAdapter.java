/*
 * Supplies a view pager with one TrendVideoPlayFragment2 page for each RecorderRouterInfo in a
 * list that is handed over through setRouterInfos after construction. getCount reports zero until
 * that list is set, so no page is built before then. Each page gets an AfVideoInfo made from its
 * entry's video and picture urls. The entry whose mode id matches the selected info is opened with
 * the "from_hint" source.
 */
package com.talriza.chat.camera.router.adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talriza.chat.camera.duetlist.fragment.TrendVideoPlayFragment2;
import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;

import androidx.fragment.app.FragmentStatePagerAdapter;

public class TrendVideoPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<RecorderRouterInfo> routerInfos;
    /**
     * Entry chosen by the caller; it is matched to pages only by mode id, so it need not be the
     * same object as any item in the list.
     */
    private RecorderRouterInfo selectedInfo;
    public TrendVideoPagerAdapter(FragmentManager fm, RecorderRouterInfo selectedInfo) {
        super(fm);
        this.selectedInfo = selectedInfo;
    }

    @Override
    public Fragment getItem(int i) {
        AfVideoInfo info = new AfVideoInfo();
        RecorderRouterInfo recorderRouterInfo = routerInfos == null ? null : routerInfos.get(i);
        info.setUrl(recorderRouterInfo.getVideo_url());
        info.popular_picture_url = recorderRouterInfo.getPicture_url();
        // Every page gets a fixed 540 by 960 size, whatever the real video measures.
        info.width = 540;
        info.heigh = 960;

        // The page whose mode matches the selected one is opened as coming from the hint
        if(selectedInfo != null && !TextUtils.isEmpty(recorderRouterInfo.getMode_id())
                && !TextUtils.isEmpty(selectedInfo.getMode_id())
                && recorderRouterInfo.getMode_id().equals(selectedInfo.getMode_id())){
            return TrendVideoPlayFragment2.newInstance(info, "from_hint", false, recorderRouterInfo);
        }else {
            return TrendVideoPlayFragment2.newInstance(info, "", false, recorderRouterInfo);
        }
    }

    public RecorderRouterInfo getRouterInfoAt(int position) {
        // getCount is zero while the list is null, so this also returns null before setRouterInfos
        // has been called.
        if (position >= 0 && position < getCount())  {
            return routerInfos.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return routerInfos == null ? 0 : routerInfos.size();
    }

    public void setRouterInfos(ArrayList<RecorderRouterInfo> routerInfos) {
        this.routerInfos = routerInfos;
    }
}
