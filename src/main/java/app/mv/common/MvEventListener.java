/*
 * Callback contract for readiness, id-tagged messages, finish and integer state changes.
 */
package app.mv.common;

public interface MvEventListener {

    void onReady();
    void onMessage(String id, String content);
    void onFinish();
    void onStateChange(int state);
}
