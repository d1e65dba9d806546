/*
 * Single-method listener that receives an integer count.
 */
package app.callback4;

public interface CountListener {

    void onCount(int count);
}
