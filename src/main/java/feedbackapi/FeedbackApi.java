package feedbackapi;

import java.io.File;
import java.util.List;

/**
 * Sends a feedback or report (text, contact, up to three snapshot files) and tells the callback how it went
 * (FeedbackSubmitter over UseOkHttp).
 */
public interface FeedbackApi {
    void submitFeedback(int type, String content, String contact, List<File> files, int kind, String title);

    interface FeedbackCallback {
        void onFeedbackSubmitted();

        void onFeedbackError(int code, String msg);
    }
}
