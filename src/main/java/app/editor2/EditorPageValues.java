/*
 * Stores one int per editor page in a map. A page that was never set reads as 0, and setValue
 * overwrites any earlier value for that page.
 */
package app.editor2;

import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;

import java.util.HashMap;
import java.util.Map;

public class EditorPageValues {

    private Map<UIEditorPage,Integer> values = new HashMap<>();

    public int getValue(UIEditorPage editorPage){

        if (values.containsKey(editorPage)) return values.get(editorPage);

        return 0;
    }

    public void setValue(UIEditorPage editorPage,int value){
        values.put(editorPage,value);
    }
}
