/*
 * Contract for holders that receive an IEditor through setEditor and expose a release call.
 */
package app.editor

import com.galviza.IEditor

interface EditorBinding {

    fun setEditor(editor: IEditor)

    fun release()

}
