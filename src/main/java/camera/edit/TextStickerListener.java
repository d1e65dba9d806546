/*
 * Callback pair that gets a text sticker view when it changes or becomes selected.
 */
package camera.edit;

import com.talriza.chat.camera.edit.widget.text.TextStickerView;

public interface TextStickerListener {

    void onStickerChanged(TextStickerView v);

    void onStickerSelected(TextStickerView v);

}
