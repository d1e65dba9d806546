/*
 * Swaps the whole content of a sticker between two bean snapshots. The injected editorBean only
 * locates the sticker view; the bean loaded into it is previousBean on undo and nextBean on redo.
 * Without an editorBean or a matching view, apply does nothing.
 */
package app.text.history;

import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.widget.text.TextStickerView;

import edit.text.TextEditorFacade;

public class StickerBeanAction extends EditAction {

    private final TextEditorBean previousBean;
    private final TextEditorBean nextBean;

    public StickerBeanAction(TextEditorBean previousBean, TextEditorBean nextBean) {
        this.previousBean = previousBean;
        this.nextBean = nextBean;
    }


    @Override
    void apply(boolean undo) {
        if (editorBean != null) {
            TextStickerView stickerView = TextEditorFacade.getInstance().getStickerView(editorBean);
            if (stickerView == null) {
                return;
            }
            if (undo) {
                stickerView.loadEditorBean(previousBean);
            } else {
                stickerView.loadEditorBean(nextBean);
            }
        }
    }
}
