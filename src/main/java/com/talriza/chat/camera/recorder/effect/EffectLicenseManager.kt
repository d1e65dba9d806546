/*
 * Keeps one effect license file on local storage and records it in an MMKV store. updateFromJson
 * may update the persisted enabled flag, then passes the name, url and md5 to updateLicense, which
 * decides whether to download. A downloaded file is copied into the license directory on a single
 * background thread and recorded by saveLicense. getLicenseLocalFile then reads the recorded path
 * back.
 */
package com.talriza.chat.camera.recorder.effect

import logging.Logger2
import android.os.Environment
import android.text.TextUtils
import com.google.gson.JsonObject
import com.tencent.mmkv.MMKV
import app.util2.FileUtils2
import com.talriza.chat.VshowApplication
import com.talriza.chat.data.DownloadListener
import com.talriza.chat.data.FileDownloadManager
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode

class EffectLicenseManager {
    /**
     * Holds the enabled flag plus the name, copied path and md5 of the last recorded license.
     */
    val kv: MMKV by lazy { MMKV.mmkvWithID("kv_effect_license_data") }
    /**
     * Set once in init; it always ends with a separator, so file names are appended directly.
     */
    private var licenseDir = ""

    private var enabled = true

    val isEnabled: Boolean get() = enabled

    private var executor: ExecutorService? = null

    companion object {
        private const val TAG = "EffectLicenseManager"
        private const val KV_LICENSE_ENABLE = "kv_license_enable"
        private const val KV_LICENSE_NAME = "kv_license_name"
        private const val KV_LICENSE_LOCAL_FILE = "kv_license_local_file"
        private const val KV_LICENSE_MD5 = "kv_license_md5"

        // License name that needs no download when nothing has been stored yet
        private const val DEFAULT_LICENSE_NAME = "chuanyin_20201124_20231130_com.talriza.chat_4.1.0.2.licbag"

        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            EffectLicenseManager()
        }

        @JvmStatic
        val instance: EffectLicenseManager get() = instanceLazy.value
    }

    /**
     * The single-thread pool runs background copies one at a time, in submit order. enabled stays
     * true until a stored flag says otherwise.
     */
    init {
        licenseDir = buildLicenseDir()
        executor = Executors.newFixedThreadPool(1)
        enabled = kv.getBoolean(KV_LICENSE_ENABLE, enabled)
    }

    /**
     * The name key is written only after the file is in place, so updateLicense compares against
     * licenses that were actually copied.
     */
    private fun saveLicense(
        localFile: String,
        licenseName: String,
        md5: String
    ) {
        Logger2.log(TAG, "${"dispose: localFile"}$localFile")
        kv.putString(KV_LICENSE_NAME, licenseName)
        kv.putString(KV_LICENSE_LOCAL_FILE, localFile)
        kv.putString(KV_LICENSE_MD5, md5)
        Logger2
            .log(TAG, "Download completed localFile：$localFile,licenseName:$licenseName")
    }

    /**
     * Runs on the executor thread. For example, a.licbag goes to <licenseDir>a.licbag, and it is
     * recorded only if the copy succeeds.
     */
    private fun copyLicense(
        file: File,
        suffix: String,
        licenseName: String,
        md5: String
    ) {
        if (!FileUtils2.fileExists(licenseDir)) {
            FileUtils2.createDirIfMissing(licenseDir)
        }
        // Splitting at the last dot and joining again rebuilds licenseName unchanged. A name with
        // no dot makes substring throw, and the caller's try block logs it.
        val file1 = File(licenseDir + beforeExtension(licenseName) + getExtension(licenseName))
        Logger2.log(TAG, "${"destFile:"}$file1")
        if (!isInsideLicenseDir(file1)) {
            Logger2.log(TAG, "License name outside license directory: $licenseName")
            return
        }
        // An existing file with that name is neither replaced nor recorded again.
        if (!file1.exists()) {
            val copyFileOverwrite = FileUtils2.copyFileOverwrite(file, file1)
            if (copyFileOverwrite) {
                val absolutePath = file1.absolutePath
                saveLicense(absolutePath, licenseName, md5)
            }
        }
    }

    /**
     * Canonical paths resolve .. segments, so names that escape the directory are rejected. The
     * added separator stops a sibling such as license2 from matching, and stops the directory
     * itself from passing.
     */
    private fun isInsideLicenseDir(file: File): Boolean {
        val basePath = File(licenseDir).canonicalPath
        val targetPath = file.canonicalPath
        return targetPath.startsWith(basePath + File.separator)
    }

    /**
     * Takes the parent of the files directory, so .../files becomes .../license/.
     */
    private fun buildLicenseDir(): String {
        val application = VshowApplication.getInstance5()
        return if (isExternalStorageMounted()) {
            "${application.getExternalFilesDir(null)?.parent}${File.separator}license${File.separator}"
        } else {
            "${application.filesDir?.parent}${File.separator}license${File.separator}"
        }
    }

    private fun downloadLicense(
        url: String,
        licenseName: String,
        md5: String
    ) {
        val suffix = getExtension(url)
        FileDownloadManager.getInstance().download(url, object : DownloadListener {
            override fun onComplete(downloadedFile: File) {
                // If the copy throws, the error is logged and nothing is recorded.
                execute(Runnable {
                    try {
                        copyLicense(downloadedFile, suffix, licenseName, md5)
                    } catch (e: Exception) {
                        e.message?.let {
                            Logger2.logError(it)
                        }
                    }
                })
            }

            override fun onProgress(downloadedBytes: Long, totalBytes: Long, elapsedTime: Long) {
            }
        })
    }

    /**
     * With a stored name, only a different name starts a download. With none stored, any name
     * except DEFAULT_LICENSE_NAME does. An empty name does nothing.
     */
    fun updateLicense(
        licenseName: String,
        url: String,
        md5: String
    ) {
        if (TextUtils.isEmpty(licenseName)) {
            Logger2.log(TAG, "Empty configuration")
            return
        }
        // This name changes only after a successful copy, so a failed download is tried again on
        // the next call with the same name.
        val licenseNameLocal = kv.getString(KV_LICENSE_NAME, "")
        if (!TextUtils.isEmpty(licenseNameLocal)) {
            if (TextUtils.equals(licenseNameLocal, licenseName)) {
                Logger2.log(TAG, "No new version")
                return
            } else {
                downloadLicense(url, licenseName, md5)
            }
            return
        }

        if (TextUtils.equals(DEFAULT_LICENSE_NAME, licenseName)) {
            Logger2.log(TAG, "No new version local")
            return
        } else {
            downloadLicense(url, licenseName, md5)
        }
    }

    /**
     * Returns the path only while the file still exists. An unset key, a missing file or any
     * exception gives an empty string.
     */
    fun getLicenseLocalFile(): String {
        return try {
            val licenseName = kv.getString(KV_LICENSE_LOCAL_FILE, "")
            Logger2.log(TAG, "${"getLicenseLocalName："}$licenseName")
            if (TextUtils.isEmpty(licenseName)) {
                return ""
            }
            val file = File(licenseName)
            if (!file.exists()) {
                return ""
            }
            return licenseName!!
        } catch (e: Exception) {
            e.message?.let {
                Logger2.log(TAG, it)
            }
            ""
        }
    }

    /**
     * available is optional. When present it is stored before the license check, so the flag
     * persists even if no download follows.
     */
    fun updateFromJson(asJsonObject: JsonObject) {
        val licenseName = asJsonObject["license_name"].asString
        val url = asJsonObject["url"].asString
        val md5 = asJsonObject["md5"].asString
        asJsonObject["available"]?.run {
            enabled = asBoolean
            kv.putBoolean(KV_LICENSE_ENABLE, enabled)
        }
        updateLicense(licenseName, url, md5)
    }

    private fun beforeExtension(licenseName: String): String {
        return licenseName.substring(0, licenseName.lastIndexOf('.'))
    }

    private fun getExtension(licenseName: String): String {
        return licenseName.substring(licenseName.lastIndexOf('.'))
    }

    private fun isExternalStorageMounted(): Boolean {
        return Environment.getExternalStorageState() == "mounted"
    }

    fun execute(runnable: Runnable) {
        executor?.submit(runnable)
    }

}
