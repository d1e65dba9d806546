package report;

/**
 * The outcome of a push popup (PushMsgShowHelper -> PushFloatController.openPushPopup): onSuccess with the shown
 * result ("0" float shown, "1" shown as a system notification instead), onFailure with the reason.
 */
public interface PushResultCallback {
    void onSuccess(String result);

    void onFailure(String error);
}
