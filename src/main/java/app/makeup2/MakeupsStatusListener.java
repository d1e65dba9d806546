/*
 * Receives each status that MakeupsManager.notifyListeners sends to registered listeners.
 */
package app.makeup2;

import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.MakeupsDownloadStatus;

public interface MakeupsStatusListener {
    void onStatusChanged(MakeupsDownloadStatus downloadStatus);
}
