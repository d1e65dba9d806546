/*
 * Undoes or redoes a text change by setting the stored string on a bean through the facade. It
 * uses the bean given to the constructor, not the inherited editorBean, so no setter call is
 * needed, and a null bean makes apply a no-op.
 */
package app.text.history;

import com.talriza.chat.camera.edit.bean.TextEditorBean;

import edit.text.TextEditorFacade;

public class TextContentAction extends EditAction {

    private final String undoText;
    private final String redoText;

    private final TextEditorBean bean;

    public TextContentAction(String undoText, String redoText, TextEditorBean bean) {
        this.undoText = undoText;
        this.redoText = redoText;
        this.bean = bean;
    }

    @Override
    void apply(boolean undo) {
        if (bean != null) {
            if (undo){
                TextEditorFacade.getInstance().setText(bean, undoText);
            }else {
                TextEditorFacade.getInstance().setText(bean, redoText);
            }
        }
    }

}
