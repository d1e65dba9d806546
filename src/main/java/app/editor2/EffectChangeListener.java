/*
 * Callback for an effect being selected and for a change to that effect's float parameter.
 */
package app.editor2;

public interface EffectChangeListener {
    void onEffectSelected(EffectInfo effect);

    void onEffectValueChanged(EffectInfo effect, float parameter);
}
