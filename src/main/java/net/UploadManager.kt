/*
 * Drives chunked uploads of cover, image and video files through a shared UseOkHttp client,
 * sending each file in 524288-byte blocks and routing each block's HTTP result to a
 * ResponseCallback. Image and video uploads keep an UploadStateBean per upload id in uploadStates,
 * mirrored as JSON in SharedPreferences under "sp_block_cache", so blocks already answered with
 * 201 are skipped on a later call. Once the state reports every block uploaded, the file is
 * checked on the server by MD5, the returned URL goes to the callback and the state is removed.
 * setHttpClient must be called first, since every request goes through the nullable client.
 */
package net

import logging.Logger2
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.androidnetworking.error.ANError
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SPUtils
import com.talriza.chat.data.PublishManager
import com.talriza.chat.net.UseOkHttp
import com.talriza.chat.net.response.FileUploadStatus
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.upload.UploadStateBean
import com.talriza.chat.upload.UploadStatus
import com.androidnetworking.interfaces.OkHttpResponseListener
import net.ResponseErrorCallback
import okhttp3.Response
import java.io.File
import java.net.HttpURLConnection

object UploadManager {
    /**
     * Stays null until setHttpClient; every request uses client?., so before that no request is
     * sent and no callback fires.
     */
    private var client: UseOkHttp? = null
    /**
     * In-memory upload states keyed by upload id; each listener of one upload works on the same
     * bean instance held here.
     */
    private val uploadStates: MutableMap<String, UploadStateBean> = mutableMapOf()
    /**
     * True until the first recordUploadedBlock call in the process, which then merges the
     * persisted cache into memory once.
     */
    private var cacheLoaded = true
    val logTag = "UploadManagerTag"


    fun setHttpClient(client: UseOkHttp) {
        this.client = client
    }

    fun upload(
        sessionId: String,
        fileUploadInfo: AfUploadVideoInfo.FileUploadInfo,
        afUploadVideoInfo: AfUploadVideoInfo,
        callback: ResponseCallback
    ) {
        Logger2.instance.info(logTag, "upload file type " + fileUploadInfo.name + " " + afUploadVideoInfo.uploadId)
        // TextUtils.equals accepts null, so a null or unknown name falls through to the video
        // path.
        when {
            TextUtils.equals("coverFile", fileUploadInfo.name) -> uploadCover(
                sessionId,
                fileUploadInfo,
                afUploadVideoInfo,
                callback
            )
            TextUtils.equals("imageFile", fileUploadInfo.name) -> uploadImage(
                sessionId,
                fileUploadInfo,
                afUploadVideoInfo,
                callback
            )

            else -> uploadVideoBlocks(sessionId, fileUploadInfo, afUploadVideoInfo, callback)
        }
    }

    /**
     * 上传视频分块
     */
    private fun uploadVideoBlocks(
        sessionId: String,
        fileUploadInfo: AfUploadVideoInfo.FileUploadInfo,
        afUploadVideoInfo: AfUploadVideoInfo,
        callback: ResponseCallback
    ) {
        // A missing file returns without any callback.
        if (!FileUtils.isFileExists(fileUploadInfo.path)) return
        val file = File(fileUploadInfo.path)
        val uploadId = afUploadVideoInfo.uploadId
        // A new bean from getOrLoadState is not yet in uploadStates; putState below registers it.
        val uploadStateInfo = getOrLoadState(uploadId)
        uploadStateInfo.fileLength = file.length()
        // Block count by ceiling division: 1,200,000 bytes gives 2 full blocks (1,048,576 bytes)
        // plus a remainder of 151,424, so 3 blocks.
        var blockSize = (file.length() / 524288).toInt()
        if (file.length() - 524288 * blockSize > 0) {//处理余数
            ++blockSize
        }
        uploadStateInfo.blockSize = blockSize
        uploadStateInfo.uploadStatus = UploadStatus.START
        // Progress is reset on every call, so the first response of this run is never judged
        // stale.
        uploadStateInfo.historyProgress = 0
        
        if (uploadStateInfo.isAllUpload) {//文件已经上传完成了，直接查文件状态
            Logger2.instance.info(logTag, "all block upload complete")
            checkUploadedFile(afUploadVideoInfo, fileUploadInfo, callback)
            return
        }
        putState(afUploadVideoInfo.uploadId, uploadStateInfo)//更新上传状态

        // Requests are issued one per missing block in this loop; their results come back through
        // each listener.
        for (i in 0 until blockSize) {
            if (uploadStateInfo.uploadedBlockList.contains(i)) {//分片是否已经上传过，过滤分片
                Logger2.instance.debug(logTag, "$i 已经上传")
                continue
            }
            Logger2.instance.debug(logTag, "$i 开始上传")
            client?.uploadWithClip(
                fileUploadInfo,
                sessionId,
                i,
                object : OkHttpResponseListener {//文件上传回调
                    override fun onError(error: ANError) {
                        Logger2.instance.error(logTag, "upload video error code:${error.errorCode},msg:${error.errorDetail}")
                        // The failed block index is handed to the caller's callback along with the
                        // error.
                        callback.onError(error, i, callback) //上传出错回调
                    }

                    override fun onResponse(response: Response) {
                        // RETRY_FAILED is set by uploadSingleBlock when a retried block fails;
                        // responses arriving after that are dropped for this upload.
                        if (uploadStateInfo.uploadStatus == UploadStatus.RETRY_FAILED) {
                            Logger2.instance.error(logTag, "video retry failed, end option")
                            return
                        }

                        // A response whose reported byte count does not exceed the last one seen
                        // is stale: its block is still recorded, but its progress is not reported.
                        val stale = isServerProgressBehind(response, uploadStateInfo)
                        if (stale) {
                            Logger2.instance.error(logTag, "the server progress less local progress")
                        }

                        onBlockResponse(response, uploadStateInfo, i, afUploadVideoInfo, fileUploadInfo, callback, stale)
                    }
                })
        }
    }

    /**
     * 分片上传回调
     * @param uploadStateBean 分片上传状态
     * @param currBlockIndex 当前分片索引
     * @param callback 上传结果回调
     * @param staleProgress the response's byte count is behind one already reported, so it is not reported
     */
    @Synchronized
    private fun onBlockResponse(
        response: Response,
        uploadStateBean: UploadStateBean,
        currBlockIndex: Int,
        afUploadVideoInfo: AfUploadVideoInfo,
        segment: AfUploadVideoInfo.FileUploadInfo,
        callback: ResponseCallback,
        staleProgress: Boolean = false
    ) {
        when (response.code) {
            HttpURLConnection.HTTP_OK -> {
                Logger2.instance.info(logTag, "video upload success, canUpload：${uploadStateBean.canUploadSuc}")
                // canUploadSuc lets only one 200 reach the callback; the state is then dropped
                // from memory and the cache.
                if (uploadStateBean.canUploadSuc) {
                    uploadStateBean.canUploadSuc = false
                    callback.onFailedResponse(response)//上传成功回调
                    removeState(afUploadVideoInfo.uploadId)
                }
            }
            HttpURLConnection.HTTP_CREATED -> {
                // Only a 201 records the block, so responses with other codes leave it to be sent
                // again on the next call.
                recordUploadedBlock(uploadStateBean, currBlockIndex)
                if (uploadStateBean.isAllUpload) {//进入上传完成流程
                    Logger2.instance.info(logTag, "all block upload complete")
                    checkUploadedFile(afUploadVideoInfo, segment, callback)
                    return
                }
                // Block progress is forwarded only while not stale and not yet complete; codes
                // other than 200 and 201 are ignored.
                if (!staleProgress) callback.onResponse(response)
            }
            else -> {}
        }
    }

    /**
     * Returns true when the response's byte total lies in 1..historyProgress; otherwise stores
     * that total as the new history. With history 1000, a response counting 800 is stale, one
     * counting 1200 raises history to 1200, and one counting 0 is never stale.
     */
    private fun isServerProgressBehind(response: Response, uploadStateBean: UploadStateBean): Boolean {
        val currUploadedOffset = RangeHelper.countUploadedBytes(response)
        val historyProgress = uploadStateBean.historyProgress
        if (currUploadedOffset in 1..historyProgress) {
            return true
        }
        uploadStateBean.historyProgress = RangeHelper.countUploadedBytes(response)
        return false
    }

    /**
     * 获取上传状态记录
     */
    private fun getOrLoadState(uploadId: String): UploadStateBean {
        var uploadStateBean = uploadStates[uploadId]
        if (uploadStateBean != null) {
            return uploadStateBean
        }
        val uploadStateInfo = SPUtils.getInstance().getString("sp_block_cache", "")
        if (!TextUtils.isEmpty(uploadStateInfo)) {
            try {
                val map = JSON.parseObject(
                    uploadStateInfo,
                    object : TypeReference<MutableMap<String, UploadStateBean>>() {})//json 转 map
                uploadStateBean = map[uploadId]
                if (uploadStateBean == null) {
                    return UploadStateBean()
                }
                uploadStates[uploadId] = uploadStateBean
            } catch (e: Exception) {
                e.printStackTrace()
                return UploadStateBean()
            }
        } else {
            return UploadStateBean()
        }
        return uploadStateBean
    }

    /**
     * The index is added in memory before anything is persisted, so a failing cache read or write
     * still leaves the block recorded for this process.
     */
    private fun recordUploadedBlock(uploadStateBean: UploadStateBean, blockIndex: Int) {
        uploadStateBean.uploadedBlockList.add(blockIndex)//记录已经上传的分片

        try {
            if (cacheLoaded) {
                cacheLoaded = false
                val blockCache = SPUtils.getInstance().getString("sp_block_cache")
                if (!TextUtils.isEmpty(blockCache)) {
                    val map =
                        JSON.parseObject(blockCache, object : TypeReference<MutableMap<String, UploadStateBean>>() {})
                    // Only cached ids not already in memory are added, so in-memory states win for
                    // ids present in both.
                    uploadStates.putAll(map - uploadStates.keys)
                }
            }

            // The whole map is rewritten on each recorded block.
            val info = JSON.toJSON(uploadStates).toString()
            SPUtils.getInstance().put("sp_block_cache", info)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears the id from memory and rewrites the cache; no exception handling here, unlike
     * recordUploadedBlock.
     */
    private fun removeState(uploadId: String) {
        uploadStates.remove(uploadId)//移除 uploadId
        val info = JSON.toJSON(uploadStates).toString()
        SPUtils.getInstance().put("sp_block_cache", info)
    }

    private fun putState(uploadId: String, uploadStateBean: UploadStateBean) {
        uploadStates[uploadId] = uploadStateBean
    }

    //上传封面
    private fun uploadCover(
        sessionId: String, fileUploadInfo: AfUploadVideoInfo.FileUploadInfo, afUploadVideoInfo: AfUploadVideoInfo, callback: ResponseCallback
    ) {
        val file = File(fileUploadInfo.path)
        if (FileUtils.isFileExists(file)) {
            var blockSize = (file.length() / 524288).toInt()
            if (file.length() - 524288 * blockSize > 0) {
                ++blockSize
            }
            for (i in 0 until blockSize) {
                client?.uploadWithClip(
                    fileUploadInfo, sessionId, i, object : OkHttpResponseListener {
                    override fun onError(error: ANError) {
                        Logger2.instance.error(logTag, "upload cover  error ,code=${error.errorCode} msg=${error.errorDetail}")
                        // Any block error retries the failed block and reports the retry's response.
                        uploadSingleBlock(afUploadVideoInfo, fileUploadInfo, i, true, callback)
                    }

                    override fun onResponse(response: Response) {
                        when (response.code) {
                            // A 201 goes to onResponse and a 200 to onFailedResponse, matching
                            // onBlockResponse's handling of the two codes.
                            HttpURLConnection.HTTP_CREATED -> callback.onResponse(response) //未上传成功，返会的 201
                            HttpURLConnection.HTTP_OK -> callback.onFailedResponse(response) //上传成功，返回 200
                            else -> { }
                        }
                    }
                })
            }
        } else Logger2.instance.info(logTag, "uploadCover: cover is not exist")
    }

    /**
     * Images share the video path, including resume state and the final MD5 check.
     */
    private fun uploadImage(
        sessionId: String,
        fileUploadInfo: AfUploadVideoInfo.FileUploadInfo,
        afUploadVideoInfo: AfUploadVideoInfo,
        callback: ResponseCallback
    ) {
        uploadVideoBlocks(sessionId, fileUploadInfo, afUploadVideoInfo, callback)
    }

    //单分片上传
    fun uploadSingleBlock(
        afUploadVideoInfo: AfUploadVideoInfo,
        fileUploadInfo: AfUploadVideoInfo.FileUploadInfo,
        uploadBlockIndex: Int,
        needCallback: Boolean,
        callback: ResponseCallback
    ) {
        val sessionId = fileUploadInfo.sessionId
        val uploadId = afUploadVideoInfo.uploadId
        // A fresh bean returned here is not added to uploadStates, so its RETRY_FAILED mark
        // reaches uploadVideoBlocks only when the bean was already held in memory or loaded from
        // the cache.
        val uploadStateBean = getOrLoadState(uploadId)
        client?.uploadWithClip(
            fileUploadInfo,
            sessionId,
            uploadBlockIndex,
            object : OkHttpResponseListener {
                override fun onError(error: ANError) {
                    Logger2.instance.error(
                        logTag,
                        "分片$uploadBlockIndex 重试失败 code:${error.errorCode} , msg:${error.errorDetail} "
                    )
                    PublishManager.getInstance().dispatchFinishError(
                        error.errorCode,
                        error.errorDetail,
                        afUploadVideoInfo
                    )
                    uploadStateBean.uploadStatus = UploadStatus.RETRY_FAILED
                }

                override fun onResponse(response: Response) {
                    // With needCallback false the response is ignored entirely, including
                    // recording the block.
                    if (needCallback) {
                        onBlockResponse(response, uploadStateBean, uploadBlockIndex, afUploadVideoInfo, fileUploadInfo, callback)
                    }
                }
            })
    }

    //校验文件是否已经完整上传，上传成功会有实际路径
    private fun checkUploadedFile(
        afUploadVideoInfo: AfUploadVideoInfo,
        fileUploadInfo: AfUploadVideoInfo.FileUploadInfo,
        callback: ResponseCallback
    ) {
        client?.checkFileUpload(fileUploadInfo.md5, {
            onFileCheckResult(afUploadVideoInfo, callback, it)
        }, object : ResponseErrorCallback {
            // A failed check goes to PublishManager rather than to the callback.
            override fun onError(code: Int, msg: String?) {
                Logger2.instance.error(logTag, "ResponseErrorCallback  onError code:$code,msg:$msg")
                PublishManager.getInstance().dispatchPublishError(code, msg, afUploadVideoInfo)
            }

            override fun handleResponse(response: Response): Boolean {
                return false
            }
        })
    }

    private fun onFileCheckResult(
        afUploadVideoInfo: AfUploadVideoInfo, callback: ResponseCallback, result: FileUploadStatus?
    ) {
        Logger2.instance.error(logTag, "result ${result?.isUploaded} url:${result?.firstUrl}")
        // A null result and a not-uploaded result are both reported as a publish error with code
        // 0; only a confirmed upload clears the state and passes firstUrl to onMessage.
        if (result != null && result.isUploaded) {
            removeState(afUploadVideoInfo.uploadId)
            val url = result.firstUrl
            callback.onMessage(url)
        } else {
            PublishManager.getInstance().dispatchPublishError(0, "url error", afUploadVideoInfo)
        }
    }
}
