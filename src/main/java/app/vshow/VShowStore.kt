/*
 * Holds one MMKV store with id "vshow", opened in multi-process mode when the object first loads.
 */
package app.vshow

import com.tencent.mmkv.MMKV

object VShowStore{
    val mmkv = MMKV.mmkvWithID("vshow", MMKV.MULTI_PROCESS_MODE)

}
