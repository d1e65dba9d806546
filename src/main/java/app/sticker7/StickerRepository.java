/*
 * Repository that loads sticker pages by position as an RxJava observable of base responses, with
 * a listener for download status changes.
 */
package app.sticker7;

import com.talriza.chat.expose.camera.bean.StickerDownloadStatus;
import com.talriza.chat.net.rx.RxBaseResponse;

import io.reactivex.rxjava3.core.Observable;

public interface StickerRepository {
    Observable<RxBaseResponse> loadStickerPage(int pos);

    interface StickerStatusListener {
        void onStatusChanged(StickerDownloadStatus status);
    }

}
