/*
 * Base for undoable edits: apply(true) restores the earlier state and apply(false) reapplies the
 * later one. The target view and bean are injected through setters, and subclasses skip their work
 * when what they need is null.
 */
package app.text.history;

import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.menu.TextEditorView;

public abstract class EditAction {

    protected TextEditorView view;
    protected TextEditorBean editorBean;

    /**
     * Package-private, so only code in this package, such as EditHistory, can run an action.
     */
    abstract void apply(boolean undo);

    public void setEditorBean(TextEditorBean editorBean) {
        this.editorBean = editorBean;
    }

    public void setView(TextEditorView view) {
        this.view = view;
    }
}
