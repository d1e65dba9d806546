/*
 * Handles the confirm dialog for pinning or unpinning a comment. On confirm it shows the loading
 * view, asks for a scroll to the top, and posts the helper's replyTarget comment id with the pin
 * value to CommentPinApi. PinResultObserver receives the result on the main thread.
 */
package com.talriza.chat.recommend.popular.helper;

import app.comment2.CommentPinApi;
import app.data.JsonRequestBodies;
import app.hosts.HostUrls;
import app.rx.RxSchedulers;

import com.tn.lib.net.manager.RetrofitServiceGenerator;
import com.tn.lib.widget.dialog.DialogListener;

 class PinConfirmListener implements DialogListener{

    @Override
    public void onLeftClick() {
        // do nothing
    }
    final int pinValue;final boolean pinned;
    final CommentDialogHelper helper;@Override
    public void onRightClick() {
        helper.setLoadingVisible(true);
        helper.needScrollToTop = true;
        CommentPinApi service = RetrofitServiceGenerator.Companion.getInstance().getService(CommentPinApi.class);
        // Without a service or a target, the loading view is hidden again and nothing is sent. The
        // body is built as JSON with the pin value, 1 or 0.
        if(service == null || helper.replyTarget == null){helper.setLoadingVisible(false);return;}
        String body = "{" +
                "\"comment_id\": \"" + helper.replyTarget.comment_id + "\"," +
                "\"pin\": " + pinValue +
                "}";
        service.pinComment(HostUrls.Companion.getApiUrl(), JsonRequestBodies.INSTANCE.create(body))
                .compose(RxSchedulers.INSTANCE.ioToMain())
                .subscribe(new PinResultObserver(PinConfirmListener.this));
    }
    PinConfirmListener(CommentDialogHelper helper,int val, boolean flag){
        this.helper = helper;
        this.pinValue = val;
        this.pinned = flag;
    }
}
