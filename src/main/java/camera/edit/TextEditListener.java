/*
 * Callback that receives a TextEditorBean describing edited text.
 */
package camera.edit;

import com.talriza.chat.camera.edit.bean.TextEditorBean;

public interface TextEditListener {

    void onTextEdited(TextEditorBean bean);

}
