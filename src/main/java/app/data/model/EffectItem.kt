/*
 * Holds an effect as a sticker, a makeups entry or a file path; each secondary constructor sets
 * one of them and leaves the other two null.
 */
package app.data.model

import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups
import com.talriza.chat.expose.camera.bean.Sticker

class EffectItem(val sticker: Sticker?, val makeups: Makeups?, val file: String?) {

    constructor(sticker: Sticker?) : this(sticker, null, null)

    constructor(makeups: Makeups?) : this(null, makeups, null)

    constructor(file: String?) : this(null, null, file)
}
