/*
 * Removes or restores a whole text item, and the visible flag chooses which. EditHistory flips the
 * flag after each apply, so one instance alternates between removal and restoration as the user
 * undoes and redoes. Both paths need the injected view and do nothing without it.
 */
package app.text.history;

import android.widget.RelativeLayout;

import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.widget.text.TextItemView;

import edit.text.TextEditorFacade;

public class TextItemAction extends EditAction {

    private final TextEditorBean bean;
    private boolean visible;

    public TextItemAction(boolean visible, TextEditorBean bean) {
        this.visible = visible;
        this.bean = bean;
    }

    @Override
    void apply(boolean undo) {
        // Removing makes the item current first, because removeCurrentView acts on the current
        // item.
        if (visible) {
            //visible == true, 说明是删除操作
            if (view != null) {
                TextItemView itemView = TextEditorFacade.getInstance().getItemView(bean);
                if (itemView != null) {
                    view.setCurrentTextItemView(itemView);
                    view.removeCurrentView(false);
                    view.adjustPosition();
                }
            }
        } else {
            if (view != null) {
                // If the facade already holds this bean, the item is not rebuilt, so a repeated
                // restore does not add a second copy.
                if (TextEditorFacade.getInstance().getAllBeans().contains(bean)) {
                    return;
                }
                view.buildRow(bean);
                view.adjustPosition();
                RelativeLayout itemView = TextEditorFacade.getInstance().getStickerView(bean);
                if (itemView != null) {
                    // post queues the reveal on the view's message queue, so it runs after the
                    // current work on that thread.
                    itemView.post(this::revealItem);
                }
            }
        }
    }

    /**
     * 恢复显示ITEM的,增加Reveal动画
     */
    private void revealItem() {
        // view was checked non-null before this was posted.
        view.addRemoveRevealView();
    }

    public void toggleVisible() {
        visible = !visible;
    }
}
