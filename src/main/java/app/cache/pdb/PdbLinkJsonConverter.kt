/*
 * Converts a single PdbLink to a Gson JSON string and back.
 */
package app.cache.pdb

import com.google.gson.Gson
import com.tn.libad.impl.pdb.bean.PdbLink

class PdbLinkJsonConverter {
    /**
     * 将PdbLink对象序列化成Json
     *
     * @return Json类型的String
     * @params PdbLink
     */
    fun serializeLink(pdbLink: PdbLink?): String? {
        if (pdbLink == null) return null
        return Gson().toJson(pdbLink)
    }

    /**
     * 通过Json转换成PdbLink对象
     *
     * @return PdbLink
     * @params String类型的Json
     */
    fun parseLink(data: String?): PdbLink? {
        // Unlike the list converters, null input gives null rather than an empty value, so null
        // round-trips as null.
        if (data == null) return null
        return Gson().fromJson(data, PdbLink::class.java)
    }
}
