package com.galviza;

import android.content.Context;

import com.galviza.editor.LannetroEditor;

/**
 * Creates the editor the screens use.
 */
public final class LannetroEditorFactory {

    private LannetroEditorFactory() {
    }

    public static IEditor createLannetroEditor(Clip[] clips, Context context, IEditorListener listener) {
        return new LannetroEditor(clips, context, listener);
    }
}
