/*
 * Restores one of two layout rectangles on a text item. apply looks up the item view for the
 * injected editorBean through the facade and passes undoRect or redoRect to adjustLayout. It does
 * nothing when the bean is unset or has no view.
 */
package app.text.history;

import android.graphics.Rect;

import com.talriza.chat.camera.edit.widget.text.TextItemView;

import edit.text.TextEditorFacade;

public class RectLayoutAction extends EditAction {

    /**
     * The caller's Rect objects are kept as given, so later changes to them alter what apply
     * restores.
     */
    private final Rect undoRect;
    private final Rect redoRect;

    public RectLayoutAction(Rect undoRect, Rect redoRect) {
        this.undoRect = undoRect;
        this.redoRect = redoRect;
    }

    @Override
    public void apply(boolean undo) {
        if (editorBean != null) {

            TextItemView itemView = TextEditorFacade.getInstance().getItemView(editorBean);
            if (itemView == null) {
                return;
            }
            if (undo) {
                itemView.adjustLayout(undoRect);
            } else {
                itemView.adjustLayout(redoRect);
            }
        }
    }
}
