/*
 * Receives each rebuilt paster list and its default entry, which may be null.
 */
package com.talriza.chat.camera.recorder.fragment.effects.paster;

import com.talriza.chat.camera.recorder.bean.AfPasterInfo;

import java.util.List;

public interface ListUpdateListener {
    void onListUpdated(List<AfPasterInfo> pasters, AfPasterInfo defaultPaster);
}
