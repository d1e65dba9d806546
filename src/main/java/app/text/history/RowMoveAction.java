/*
 * Undoes or redoes moving a text item between rows. apply finds the item view for the injected
 * editorBean and passes the matching rectangle and row index to moveToOtherRowIfNeed. It does
 * nothing when the bean is unset or has no view.
 */
package app.text.history;

import android.graphics.Rect;

import com.talriza.chat.camera.edit.widget.text.TextItemView;

import edit.text.TextEditorFacade;

public class RowMoveAction extends EditAction {

    private final Rect undoRect;
    private final int undoRow;
    private final int redoRow;
    private final Rect redoRect;

    /**
     * Parameters come in rect, row pairs, one pair for undo and one for redo, unlike the field
     * order above.
     */
    public RowMoveAction(Rect undoRect, int undoRow,
                         Rect redoRect, int redoRow){
        this.undoRect = undoRect;
        this.undoRow = undoRow;
        this.redoRow = redoRow;
        this.redoRect = redoRect;
    }

    @Override
    void apply(boolean undo) {
        if (editorBean != null) {
            TextItemView itemView = TextEditorFacade.getInstance().getItemView(editorBean);
            if (itemView == null) {
                return;
            }
            if (undo){
                itemView.moveToOtherRowIfNeed(undoRect, undoRow);
            }else {
                itemView.moveToOtherRowIfNeed(redoRect, redoRow);
            }
        }
    }
}
