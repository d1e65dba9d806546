/*
 * Receives per-position download progress, readiness and errors for paster entries; useEffect is
 * true only right after a download finishes.
 */
package com.talriza.chat.camera.recorder.fragment.effects.paster;

import com.talriza.chat.camera.recorder.bean.AfPasterInfo;

public interface PasterListener {
    void onProgressChanged(int progress, int position);
    void onItemChanged(AfPasterInfo paster,int position, boolean useEffect);
    void onItemError(AfPasterInfo paster,int position);
}
