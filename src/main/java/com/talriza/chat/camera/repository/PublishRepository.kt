/*
 * Checks before publishing whether a local media file is acceptable, and keeps creator-center and
 * publish-type values in AccountManager preferences. checkFile hashes the file on an IO thread,
 * and UploadObserver then sends the hash to the server on the main thread. Each outcome reaches
 * the caller's LiveData as a CheckResult, posted through ValueDispatcher. An empty path returns an
 * invalid, reset result at once.
 */
package com.talriza.chat.camera.repository

import logging.Logger2
import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.talriza.chat.net.UseOkHttp
import com.talriza.chat.ui.activity.home.bean.CreatorCenterInfo
import com.talriza.chat.utils.AccountManager
import json.JsonUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

object PublishRepository: ValueDispatcher {
    /**
     * A shared client that UploadObserver also uses for the upload check, which is why it is
     * internal.
     */
    internal val okHttp = UseOkHttp()

    data class CheckResult(val isValid: Boolean, val msg: String, val isReset: Boolean)

    @SuppressLint("CheckResult")
    fun checkFile(path: String, liveData: MutableLiveData<CheckResult>) {
        if (TextUtils.isEmpty(path)) {
            postValue(CheckResult(false, "", true), liveData)
            return
        }

        // Starts on every check that has a path; a request is made only while the
        // showCreatorGuideDialog flag is false.
        fetchCreatorCenter()

        Observable.just(1)
            .map {
                val file = File(path)
                // When the file is missing, the path itself is sent in place of an MD5, so the
                // server check still runs.
                val md5 = if (file.exists()) {
                    UseOkHttp.getFileMD5(file)
                } else {
                    path
                }
                Logger2.logger.log("PublishRepository", "checkFile md5=" + md5)
                md5
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UploadObserver(liveData))
    }

    fun fetchCreatorCenter() {
        if (!AccountManager.getInstance().getBoolean(
                "showCreatorGuideDialog",
                false
            )
        ) {
            okHttp.getCreatorCenter({
                saveCreatorInfo(it)
            }, null)
        }
    }

    private fun saveCreatorInfo(info: CreatorCenterInfo) {
        // Only a type 2 response with a non-empty url is stored, and any other response leaves
        // earlier stored info as it is.
        if (info.type == 2 && !info.url.isNullOrEmpty()) {
            AccountManager.getInstance()
                .putString("creatorInfo", JsonUtils.toJson(info))
        }
    }

    fun getPublishPostType(): String {
        return AccountManager.getInstance()
            .getString("publishPostTypeAB", "A")
    }

    fun savePublishType(isOrigin: Boolean?) {
        // A null value leaves the stored flag unchanged.
        if (isOrigin != null) {
            AccountManager.getInstance()
                .putBoolean("publishTypeAB", isOrigin)
        }
    }
}
