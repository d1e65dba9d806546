package com.talriza.chat.net.rx;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Observer of an Rx request answered in the {code, msg, data} envelope: code 0 goes to onSuccess,
 * another code goes to onFail. A failure on the way (an RxRequestErr keeps its code and message,
 * anything else becomes code -1) also reaches onFail, as an envelope without data.
 */
public abstract class RxBaseObserver<T> implements Observer<RxBaseResponse<T>> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(RxBaseResponse<T> response) {
        if (response != null && response.getCode() == 0) {
            onSuccess(response);
        } else {
            onFail(response);
        }
    }

    @Override
    public void onError(Throwable e) {
        RxBaseResponse<T> response = new RxBaseResponse<>();
        if (e instanceof RxRequestErr) {
            response.setCode(((RxRequestErr) e).getCode());
            response.setMsg(((RxRequestErr) e).getMsg());
        } else {
            response.setCode(-1);
            response.setMsg(e == null ? null : e.getMessage());
        }
        onFail(response);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onSuccess(RxBaseResponse<T> response);

    protected abstract void onFail(RxBaseResponse<T> response);
}
