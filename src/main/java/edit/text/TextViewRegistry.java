/*
 * Maps each text bean to the pair of views that show it, an item view and a sticker view. A
 * LinkedHashMap keeps the beans in registration order. Views are registered under the bean their
 * sticker view reports, and most lookups and removals compare beans by reference. setEditableBean
 * turns editing on for one bean's views and off for all the others, and reset empties the map and
 * drops the singleton.
 */
package edit.text;

import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.widget.text.TextItemView;
import com.talriza.chat.camera.edit.widget.text.TextStickerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TextViewRegistry {

    /**
     * Registering the same bean again replaces its pair but keeps the bean's first position in
     * iteration order.
     */
    private Map<TextEditorBean, ViewPair> viewPairs = new LinkedHashMap<>();
    private static volatile TextViewRegistry instance;

    private TextViewRegistry() {

    }

    public static TextViewRegistry getInstance() {
        if (instance == null) {
            synchronized (TextViewRegistry.class) {
                if (instance == null) {
                    instance = new TextViewRegistry();
                }
            }
        }
        return instance;
    }

    public void setText(TextEditorBean key, String text) {
        if (viewPairs == null) {
            return;
        }

        // The bean's text is set before any view lookup, so it changes even when the bean has no
        // registered views.
        key.setText(text);
        Set<TextEditorBean> set = viewPairs.keySet();
        for (TextEditorBean bean: set) {
            ViewPair pair = viewPairs.get(key);
            if (pair == null) {
                continue;
            }
            TextItemView view = pair.itemView;
            if (view == null) {
                continue;
            }
            // Only the pair registered under key is updated, item view first and then sticker
            // view. A pair without an item view is skipped entirely, including its sticker view.
            if (bean == key) {
                view.setText(text);
                TextStickerView stickerView = pair.stickerView;
                if (stickerView == null) {
                    continue;
                }
                stickerView.setText(text);
            }

        }
    }

    /**
     * Compares keys by reference, so a different bean object with the same contents yields null.
     */
    public TextItemView getItemView(TextEditorBean key) {
        Set<TextEditorBean> set = viewPairs.keySet();
        for (TextEditorBean bean: set) {
            ViewPair pair = viewPairs.get(bean);
            if (bean == key && pair != null) {
                return pair.itemView;
            }
        }

        return null;
    }

    public List<TextEditorBean> getAllBeans() {
        if (viewPairs == null) {
            return null;
        }

        Set<TextEditorBean> set = viewPairs.keySet();
        // Returns a copy, so callers can unregister beans while iterating over the result.
        return new ArrayList<>(set);
    }

    public TextStickerView getStickerView(TextEditorBean key) {
        if (key == null) {
            return null;
        }

        ViewPair pair = viewPairs.get(key);
        if (pair == null) {
            return null;
        }

        return pair.stickerView;
    }

    public TextStickerView getStickerViewOf(TextItemView itemView) {
        if (itemView == null) {
            return null;
        }

        // This finds the pair only if the item view and its sticker view hold the same bean,
        // because register keyed the pair by the sticker view's bean.
        ViewPair pair = viewPairs.get(itemView.getTextEditorBean());
        if (pair == null) {
            return null;
        }

        return pair.stickerView;
    }

    public void register(TextItemView itemView, TextStickerView stickerView) {
        ViewPair pair = new ViewPair(itemView, stickerView);
        viewPairs.put(stickerView.getTextEditorBean(), pair);
    }

    public void reset() {
        if (viewPairs != null) {
            viewPairs.clear();
        }

        // The next getInstance builds a new, empty registry; any caller still holding the old one
        // keeps a cleared map.
        instance = null;
    }

    public void unregister(TextEditorBean key) {
        if (viewPairs == null) {
            return;
        }
        Set<TextEditorBean> set = viewPairs.keySet();
        // Matches are collected first and removed after the loop, because removing from the map
        // while iterating its key set would throw ConcurrentModificationException.
        List<TextEditorBean> beanList = new ArrayList<>();
        for (TextEditorBean bean: set) {
            if (bean == null) {
                continue;
            }

            if (bean == key) {
                beanList.add(bean);
            }
        }

        if (beanList.isEmpty()) {
            return;
        }

        for (TextEditorBean bean: beanList) {
            viewPairs.remove(bean);
        }
    }

    public void unregisterView(TextItemView key) {
        if (viewPairs == null) {
            return;
        }
        Set<TextEditorBean> set = viewPairs.keySet();
        List<TextEditorBean> beanList = new ArrayList<>();
        for (TextEditorBean bean: set) {
            // A null view matches nothing, so the call removes nothing.
            if (bean == null || key == null) {
                continue;
            }
            if (bean == key.getTextEditorBean()) {
                beanList.add(bean);
            }
        }
        if (beanList.isEmpty()) {
            return;
        }

        for (TextEditorBean bean: beanList) {
            viewPairs.remove(bean);
        }
    }

    public void setEditableBean(TextEditorBean bean) {
        if (viewPairs == null) {
            return;
        }

        Set<TextEditorBean> set = viewPairs.keySet();
        for(TextEditorBean editSettingData : set) {
            if (editSettingData == null) {
                continue;
            }
            ViewPair pair = viewPairs.get(editSettingData);
            if (pair == null) {
                continue;
            }
            TextStickerView stickerView = pair.stickerView;
            TextItemView itemView = pair.itemView;
            // Example: with beans A, B and C registered, setEditableBean(B) leaves only B's views
            // editable. Passing null or an unregistered bean turns editing off for all three.
            if (editSettingData == bean) {
                if (itemView != null) {
                    itemView.setCanEdit(true);
                }

                if (stickerView != null) {
                    stickerView.setEditable(true);
                }
            } else {
                if (itemView != null) {
                    itemView.setCanEdit(false);
                }

                if (stickerView != null) {
                    stickerView.setEditable(false);
                }
            }
        }
    }

    static class ViewPair {
        TextItemView itemView;
        TextStickerView stickerView;

        ViewPair(TextItemView itemView, TextStickerView stickerView) {
            this.itemView = itemView;
            this.stickerView = stickerView;
        }
    }

}
