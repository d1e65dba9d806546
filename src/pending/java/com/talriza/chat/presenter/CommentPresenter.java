/*
 * Relays comment results from a CommentRepository to a CommentView. Each callback forwards only
 * while a view is attached, so results that arrive after detachView, or after the view is
 * collected, are dropped. The repository is built with this callback when the presenter is
 * constructed.
 */
package com.talriza.chat.presenter;

import com.talriza.chat.model.CommentDataSource;
import com.talriza.chat.model.CommentRepository;
import com.talriza.chat.ui.view.CommentView;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;

import java.util.List;

public class CommentPresenter extends BasePresenter<CommentView>{

    private CommentDataSource dataSource=new CommentRepository(new CommentDataSource.CommentCallback() {
        @Override
        public void onCommentsLoaded(List<AfCommentInfo> list) {
            if(isViewAttached()){
                getView().showComments(list);
            }
        }

        @Override
        public void onSuccess() {
            if(isViewAttached()){
                getView().showSuccess();
            }
        }

        @Override
        public void onError(int code, String msg) {
            if(isViewAttached()){
                getView().showError(code,msg);
            }
        }
    });
}
