/*
 * Bridges the feedback view to a FeedbackSubmitter built once in the constructor. Its callback
 * passes success and errors back to the view only while one is attached. sendFeedback hands its
 * arguments to the submitter unchanged, but only while a view is attached.
 */
package com.talriza.chat.me.setting.feedback.protocol.impl;

import com.talriza.chat.base.presenter.BasePresenter;

import java.io.File;
import java.util.List;

import app.feedback2.FeedbackSubmitter;
import feedbackapi.FeedbackApi;
import feedbackapi.FeedbackView;

public class FeedbackPresenter extends BasePresenter<FeedbackView> {
    private FeedbackApi submitter;

    public FeedbackPresenter() {
        submitter = new FeedbackSubmitter(new FeedbackApi.FeedbackCallback() {

            @Override
            public void onFeedbackSubmitted() {
                if (isViewAttached()) {
                    getView().onFeedbackSubmitted();
                }
            }

            @Override
            public void onFeedbackError(int code, String msg) {
                if (isViewAttached()) {
                    getView().onFeedbackError(code, msg);
                }
            }
        });
    }

    /**
     * With no view attached the request is dropped quietly, and no callback fires.
     */
    public void sendFeedback(int type, String feedbackinfo, String resourceId, List<File> feedbackPhotos, int kind, String metadata) {
        if (isViewAttached()) {
            submitter.submitFeedback(type, feedbackinfo, resourceId, feedbackPhotos, kind, metadata);
        }
    }
}
