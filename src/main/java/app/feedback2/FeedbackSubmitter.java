/*
 * Sends feedback through UseOkHttp and turns its AfOnResult replies into calls on the given
 * FeedbackCallback.
 */
package app.feedback2;

import com.talriza.chat.net.UseOkHttp;

import java.io.File;
import java.util.Collections;
import java.util.List;

import networking.ResultListener;
import feedbackapi.FeedbackApi;

/**
 * Sends feedback through UseOkHttp and reports the result to the FeedbackApi.FeedbackCallback given at
 * construction.
 */
public class FeedbackSubmitter implements FeedbackApi, ResultListener {
    private FeedbackApi.FeedbackCallback callback;
    private UseOkHttp http;

    public FeedbackSubmitter(FeedbackApi.FeedbackCallback callback) {
        this.callback = callback;
        // http is always null at this point, so each instance creates its own client.
        if (http == null){
            http = new UseOkHttp();
        }
    }

    @Override
    public void AfOnResult(int rspTag, int errCode, String errDesc, Object object, Object in) {
        if(errCode==0){
            // With errCode 0, only rspTag 24 reports success; other tags are ignored. Any non-zero
            // errCode goes to onFeedbackError.
            if(rspTag==24){

                callback.onFeedbackSubmitted();
            }
        }else {
            callback.onFeedbackError(errCode,errDesc);
        }
    }

    @Override
    public void submitFeedback(int videoId, String content, String contact, List<File> imgFile, int type, String title) {
        // A null image list becomes an empty list before the request.
        if(imgFile == null){
            imgFile = Collections.emptyList();
        }
        http.submitFeedback(videoId,content,contact,imgFile,type,title,this);
    }
}
