package com.galviza;

/**
 * Start and end of the transition between two clips of the editor.
 */
public interface IEditorTransitionListener {
    void onTransitionStart(Clip clipTo, int index);

    void onTransitionEnd(Clip clipFrom, int index);
}
