/*
 * Runs a one-shot face attribute detection on a camera display and keeps the first result. start
 * registers a callback on the display, starts detection and schedules a stop after 2000 ms. When a
 * frame yields exactly one face, detection stops, the caller gets that face through onResult, and
 * reportStatistics sends one event and stores age, race, boy probability and attractiveness as
 * strings in face_attribute_sp. The companion's getters read those strings back and return an
 * empty string before anything is saved. The reported flag lives in the companion, so after any
 * instance reports, every later start returns at once.
 */
package com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl

import com.galviza.lannetro.camera.core.CameraDisplayImpl
import com.galviza.lannetro.effect.face.FaceAttribute
import com.galviza.lannetro.effect.face.FaceAttributeCallback
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.utils.AppPreferences
import app.util2.ResultCallback
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 脸部属性识别功能
 *
 * 识别到脸部的信息，包括：
 * > 年龄、种族、性别概率、颜值等信息
 *
 */
class FaceAttributeImpl {
    companion object FaceAttributeReader {
        /**
         * Shared by all instances for the life of the process; compareAndSet in reportStatistics
         * lets only the first single-face result through, even if callbacks race.
         */
        private val reported = AtomicBoolean(false)

        /**
         * 读取缓存中的识别属性
         *
         * @param key 缓存的key
         */
        private fun readCachedValue(key: String): String =
            AppPreferences.getInstance().getStringPref("face_attribute_sp", key, "")

        fun getAge(): String {
            return readCachedValue("key_age")
        }

        fun getAttractive(): String {
            return readCachedValue("key_attractive")
        }

        fun getBoyProb(): String {
            return readCachedValue("key_boy_prob")
        }

        fun getRaceColor(): String {
            return readCachedValue("key_race_color")
        }
    }

    /**
     * 上报统计，统计只需要上报一次。
     */
    private fun reportStatistics(faceAttribute: FaceAttribute) {
        if (reported.compareAndSet(false, true)) {
            StatisticsManager.getInstance()
                .createEventForType(15).apply {
                    item_id = faceAttribute.age.toString()
                    item_type = faceAttribute.racialType.toString()
                    extra_1 = faceAttribute.boyProb.toString()
                    extra_2 = faceAttribute.attractive.toString()
                    StatisticsManager.getInstance().sendOrQueue(this, true)
                }
            // 信息缓存到spf
            saveAttribute(faceAttribute)
        }
    }

    /**
     * 将上报后的信息缓存到spf。
     */
    private fun saveAttribute(faceAttribute: FaceAttribute) {
        // These writes run only from reportStatistics, after the event is queued, so the getters
        // stay empty until a face has been reported.
        AppPreferences.getInstance()
            .putStringPref(
                "face_attribute_sp",
                "key_age",
                faceAttribute.age.toString()
            )
        AppPreferences.getInstance()
            .putStringPref(
                "face_attribute_sp",
                "key_race_color",
                faceAttribute.racialType.toString()
            )
        AppPreferences.getInstance()
            .putStringPref(
                "face_attribute_sp",
                "key_boy_prob",
                faceAttribute.boyProb.toString()
            )
        AppPreferences.getInstance()
            .putStringPref(
                "face_attribute_sp",
                "key_attractive",
                faceAttribute.attractive.toString()
            )
    }

    /**
     * 执行脸部属性识别动作
     *
     * @param cameraDisplayIml 用于获取人脸识别数据的类
     * @param onCommonCallbackListener 用于获取数据的回调
     */
    fun start(
        cameraDisplayIml: CameraDisplayImpl?,
        onCommonCallbackListener: app.util2.ResultCallback
    ) {
        // 统计过后，不再做识别
        if (reported.get()) return
        // With a null display neither the callback nor detection is set up, but the timer below
        // still runs and does nothing.
        cameraDisplayIml?.setFaceAttributeCallback(object : FaceAttributeCallback {
            override fun onPreparedFaceDetect() {

            }

            override fun onCompleteFaceDetect(faceAttributes: Array<out FaceAttribute>?) {
                // Null or empty results are skipped, and so is a frame with two or more faces, so
                // detection goes on until a single face appears or the 2000 ms stop fires.
                if (faceAttributes == null || faceAttributes.isEmpty()) {
                    return
                }
                // 防止出现多个人脸的情况
                if (faceAttributes.size == 1) {
                    // 脸部属性识别到之后，就可以结束检测了
                    cameraDisplayIml.onStopFaceDetect()

                    onCommonCallbackListener.onResult(0,0,faceAttributes[0])

                    reportStatistics(faceAttributes[0])
                }
            }

            override fun onErrorFaceDetect(errorCode: Int) {

            }

        })
        cameraDisplayIml?.onStartFaceDetect()
        //启动探测识别，2秒后结束人脸识别
        val timer = Timer()
        // The timer thread stops detection 2000 ms after start, whether or not a face was found,
        // then cancels itself so its thread ends.
        timer.schedule(object : TimerTask() {
            override fun run() {
                cameraDisplayIml?.onStopFaceDetect()
                timer.cancel()
            }

        }, 2000)
    }

}
