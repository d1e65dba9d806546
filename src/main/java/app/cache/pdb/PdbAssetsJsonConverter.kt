/*
 * Converts a list of PdbAssets to a Gson JSON string and back, building a new Gson for each call.
 */
package app.cache.pdb

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tn.libad.impl.pdb.bean.PdbAssets
import java.util.Collections

class PdbAssetsJsonConverter {
    /**
     * 通过Json转换成List<PdbAssets>对象
     *
     * @return List<PdbAssets>
     * @params String类型的Json
     */
    fun parseAssets(data: String?): List<PdbAssets>? {
        // A null string gives an empty list, yet serializeAssets turns a null list into null, so
        // null does not survive a round trip.
        if (data == null) return Collections.emptyList()
        val listType = object : TypeToken<List<PdbAssets?>?>() {}.type
        return Gson().fromJson<List<PdbAssets>>(data, listType)
    }

    /**
     * 将List<PdbAssets>对象序列化成Json
     *
     * @return Json类型的String
     * @params List<PdbAssets>
     */
    fun serializeAssets(pdbAssetsList: List<PdbAssets>?): String? {
        if (pdbAssetsList == null) return null
        return Gson().toJson(pdbAssetsList)
    }
}
