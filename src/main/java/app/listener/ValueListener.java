/*
 * Position callback: implementers must supply accepts, while onValue defaults to doing nothing.
 */
package app.listener;

public interface ValueListener {
    boolean accepts(int pos);
    default void onValue(int pos) {}
}
