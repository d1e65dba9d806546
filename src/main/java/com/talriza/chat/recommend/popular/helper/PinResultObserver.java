/*
 * Receives the result of a pin or unpin request made by PinConfirmListener. On success it shows a
 * toast that depends on the pinned flag, hides the loading view and reloads the first page of
 * comments. On error it shows a network toast and hides the loading view.
 */
package com.talriza.chat.recommend.popular.helper;

import com.talriza.chat.R;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

 class PinResultObserver implements Observer<String> {
    final PinConfirmListener confirmListener;

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // dont care
    }

    @Override
    public void onNext(@NonNull String s) {
        if (confirmListener.pinned) {
            confirmListener.helper.showToast(R.string.base_comment_detail_pin_toast);
        } else {
            confirmListener.helper.showToast(R.string.base_comment_detail_unpin_toast);
        }
        confirmListener.helper.setLoadingVisible(false);
        // Resetting lastCreatedTime to 0 makes onCommentsLoaded replace the list, and the sticky
        // cursor is sent again.
        confirmListener.helper.lastCreatedTime = 0;
        confirmListener.helper.requestComments("",true,confirmListener.helper.lastCreatedTime);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        new StringBuilder().append("showPinDialog onError: ").append(e);
        confirmListener.helper.showToast(R.string.base_category_network_error);
        confirmListener.helper.setLoadingVisible(false);
    }

    @Override
    public void onComplete() {
        // dont care
    }

    PinResultObserver(PinConfirmListener listener){
        this.confirmListener = listener;
    }
}
