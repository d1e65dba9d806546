package app.editor2;

/**
 * The host that an effect panel (EffectDialog) tells when it is dismissed; EffectManager2 hands the
 * same host to each panel it opens.
 */
public interface BaseRecordFragment {
    void onDialogDismissed();
}
