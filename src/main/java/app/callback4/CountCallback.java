/*
 * Single-method callback that receives an integer count.
 */
package app.callback4;

public interface CountCallback {

    void onCount(int count);
}
