/*
 * Converts a list of PdbEventTrackers to a Gson JSON string and back, handling null the same way
 * as the PdbAssets converter.
 */
package app.cache.pdb

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tn.libad.impl.pdb.bean.PdbEventTrackers
import java.util.Collections

class PdbEventTrackersJsonConverter {
    /**
     * 通过Json转换成List<PdbEventTrackers>对象
     *
     * @return List<PdbEventTrackers>
     * @params String类型的Json
     */
    fun parseEventTrackers(data: String?): List<PdbEventTrackers>? {
        if (data == null) return Collections.emptyList()
        // The anonymous TypeToken subclass keeps the element type at run time, which
        // List::class.java alone would lose to erasure.
        val listType = object : TypeToken<List<PdbEventTrackers?>?>() {}.type
        return Gson().fromJson<List<PdbEventTrackers>>(data, listType)
    }

    /**
     * 将List<PdbEventTrackers>对象序列化成Json
     *
     * @return Json类型的String
     * @params List<PdbEventTrackers>
     */
    fun serializeEventTrackers(pdbEventTrackers: List<PdbEventTrackers>?): String? {
        // The guard returns a Kotlin null rather than letting Gson write the text null.
        if (pdbEventTrackers == null) return null
        return Gson().toJson(pdbEventTrackers)
    }
}
