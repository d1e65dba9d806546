/*
 * Front end for editing text stickers. It keeps the listener and the currently selected item view,
 * and forwards every lookup, registration and text change to the shared TextViewRegistry
 * singleton. select marks one bean editable in the registry, caches that bean's item view and then
 * notifies the listener, so views must be registered before they can be selected. release drops
 * the listener and both singletons, after which getInstance builds a fresh facade.
 */
package edit.text;

import camera.edit.TextEditListener;

import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.widget.text.TextItemView;
import com.talriza.chat.camera.edit.widget.text.TextStickerView;

import java.util.List;

public class TextEditorFacade {
    private static volatile TextEditorFacade instance;
    private TextEditListener callback;
    private TextItemView selectedView;

    /**
     * Uses double-checked locking; the volatile field keeps another thread from seeing a
     * half-built facade.
     */
    public static TextEditorFacade getInstance() {
        if (instance == null) {
            synchronized (TextEditorFacade.class) {
                if (instance == null) {
                    instance = new TextEditorFacade();
                }
            }
        }
        return instance;
    }

    public void release() {
        callback = null;
        // Clearing instance and then resetting the registry means the next getInstance of both
        // classes starts empty, and views registered before release are gone.
        instance = null;
        TextViewRegistry.getInstance().reset();
    }

    public void select(TextEditorBean bean) {
        TextViewRegistry.getInstance().setEditableBean(bean);
        // This is null when the bean was never registered, but the editable flags have already
        // been updated for every registered bean.
        this.selectedView = TextViewRegistry.getInstance().getItemView(bean);
        if (callback != null) {
            callback.onTextEdited(bean);
        }
    }

    public void setText(TextEditorBean key, String text) {
        TextViewRegistry.getInstance().setText(key, text);
    }

    public TextItemView getSelectedView() {
        return selectedView;
    }

    public TextItemView getItemView(TextEditorBean key) {
        return TextViewRegistry.getInstance().getItemView(key);
    }

    public TextStickerView getStickerView(TextEditorBean key) {
        return TextViewRegistry.getInstance().getStickerView(key);
    }

    public TextStickerView getStickerViewOf(TextItemView itemView) {
        return TextViewRegistry.getInstance().getStickerViewOf(itemView);
    }

    public List<TextEditorBean> getAllBeans() {
        return TextViewRegistry.getInstance().getAllBeans();
    }

    public void register(TextItemView itemView, TextStickerView stickerView) {
        TextViewRegistry.getInstance().register(itemView, stickerView);
    }

    public void unregister(TextEditorBean key) {
        TextViewRegistry.getInstance().unregister(key);
    }

    public void unregisterView(TextItemView key) {
        TextViewRegistry.getInstance().unregisterView(key);
    }

    public void setCallback(TextEditListener callback) {
        this.callback = callback;
    }
}
