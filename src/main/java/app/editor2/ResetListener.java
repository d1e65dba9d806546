/*
 * Single-method callback that carries an int. EffectDialog always passes 0.
 */
package app.editor2;

public interface ResetListener {
    void onReset(int i);
}
