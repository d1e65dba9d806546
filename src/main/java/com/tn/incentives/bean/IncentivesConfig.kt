package com.tn.incentives.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

/**
 * Each md5 belongs to the URL beside it: zipMd5 to zipUrl, patchFileMd5 to patchFileUrl.
 */
@Keep
data class IncentivesConfig(
    @JsonField("html_url")
    var htmlUrl: String? = null,
    var type: String? = null,
    @JsonField("zip_url")
    var zipUrl: String? = null,
    @JsonField("zip_md5")
    var zipMd5: String? = null,
    @JsonField("zip_version")
    var zipVersion: String? = null,
    @JsonField("patch_file_url")
    var patchFileUrl: String? = null,
    @JsonField("patch_file_md5")
    var patchFileMd5: String? = null,
    var localPath: String? = null,
) : Serializable
