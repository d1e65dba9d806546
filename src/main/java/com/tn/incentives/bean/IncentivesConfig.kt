/*
 * Holds Gson-mapped config: a page URL, a type, a zip package URL with its checksum and version,
 * and a patch file URL with its checksum. type and localPath have no SerializedName, so Gson
 * matches them under their Kotlin names. Every field defaults to null.
 */
package com.tn.incentives.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class IncentivesConfig(
    @SerializedName("html_url")
    var htmlUrl: String? = null,
    var type: String? = null,
    @SerializedName("zip_url")
    var zipUrl: String? = null,
    @SerializedName("zip_md5")
    var zipMd5: String? = null,
    @SerializedName("zip_version")
    var zipVersion: String? = null,
    @SerializedName("patch_file_url")
    var patchFileUrl: String? = null,
    @SerializedName("patch_file_md5")
    var patchFileMd5: String? = null,
    var localPath: String? = null,
) : Serializable
