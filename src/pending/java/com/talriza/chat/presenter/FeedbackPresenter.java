/*
 * Submits feedback through a FeedbackRepository and reports the outcome to a FeedbackView,
 * forwarding each callback only while a view is attached.
 */
package com.talriza.chat.presenter;

import com.talriza.chat.model.FeedbackDataSource;
import com.talriza.chat.model.FeedbackRepository;
import com.talriza.chat.ui.view.FeedbackView;

import java.io.File;
import java.util.List;

public class FeedbackPresenter extends BasePresenter<FeedbackView>{

    private FeedbackDataSource dataSource=new FeedbackRepository(new FeedbackDataSource.FeedbackCallback() {
        @Override
        public void onSubmitSuccess() {
            if(isViewAttached()){
                getView().onFeedbackSubmitted();
            }
        }

        @Override
        public void onError(int code, String msg) {
            if(isViewAttached()){
                getView().showError(code,msg);
            }
        }
    });

    public void submitFeedback(int category,String description, String email, List<File> files){
        // With no attached view nothing is submitted, so no request starts whose result the
        // callbacks would drop.
        if(!isViewAttached()){
            return;
        }
        dataSource.submit(category,description,email,files);
    }
}
