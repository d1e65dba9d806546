/*
 * Completion callback, where onReset is optional with an empty default.
 */
package events;

public interface Lifecycle2 {

    default void onReset() {

    }

    void onComplete();
}
