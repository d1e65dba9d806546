package feedbackapi;

/**
 * The feedback and report pages as FeedbackPresenter sees them: the submit went through, or failed with a code and
 * message.
 */
public interface FeedbackView {
    void onFeedbackSubmitted();

    void onFeedbackError(int code, String msg);
}
