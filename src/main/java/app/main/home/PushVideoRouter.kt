/*
 * Turns the extras of a push-opened Bundle into one video event report. It reads notification
 * fields, then picks msgId, a source string and an event code from the first case that matches. It
 * passes them with the video id to VideoListCallback.reportVideoEvent. The cases are tried in a
 * fixed order, so a bundle carrying a permanent notification wins over every other field.
 */
package app.main.home

import android.os.Bundle
import android.text.TextUtils
import app.video.player.VideoListCallback
import com.tn.module.push.permanent.bean.PermanentNotification
import app.util2.AndroidUtils

class PushVideoRouter {

    companion object {

        /**
         * 解析推送 Bundle，得出事件业务代码、来源与消息 ID 后上报视频事件。
         *
         * @param videoListFragment 视频列表，用于上报视频事件
         * @param bundle 推送透传参数，为 null 时不做任何处理。
         */
        fun openFromPush(videoId: String, bundle: Bundle?, videoListFragment: VideoListCallback) {
            if (bundle == null) {
                return
            }
            val notification =
                bundle.getSerializable("permanent_data") as? PermanentNotification
            val columnId = bundle.getString("recId")
            val recAlg = bundle.getString("recAlg")
            val referrer = bundle.getString("referrer")
            val isMsgPush = bundle.getBoolean("extra_from_push_sdk")
            var isPush = bundle.getString("extra_source")
            // extra_source "1" marks the push side and "0" the pull side. Any other value or a
            // missing key leaves both flags false.
            val isReceiver = !TextUtils.isEmpty(isPush) && "1" == isPush
            val isService = !TextUtils.isEmpty(isPush) && "0" == isPush

            var msgId = bundle.getString("extra_message_id")
            val notificationId = bundle.getInt("extra_notification_id", -1)
            val isHandMsg = "true" == bundle.getString("msg_cms_type_hand")
            val pushType = bundle.getInt("push_type")
            // getInt returns 0 for a missing push_type, so an absent key never counts as big
            // block.
            val isBigBlock = 8 == pushType
                    || 3 == pushType
                    || 2 == pushType
                    || 7 == pushType
                    || 1 == pushType
            StringBuilder().append("recId:").append(notification?.recId)
            var from: String? = "push" //上报的来源（push/pull）或推荐算法
            var serviceStates: String = "1" //事件业务代码
            if (notification != null) { // 常驻通知
                // Event code stays "1"; msgId read from extra_message_id is replaced by the
                // notification id.
                msgId = notification.id
                from = notification.recAlg
            } else if (notificationId <= 0) { // 无通知 ID 时从 referrer 解析
                // A missing extra_notification_id defaults to -1 and lands here, so the later
                // cases only run for bundles with a positive notification id.
                from = AndroidUtils.getLaunchPkg(referrer)
                msgId = AndroidUtils.stripLaunchPkgParam(referrer)
                serviceStates = "7"
            } else if (!TextUtils.isEmpty(columnId) && !TextUtils.isEmpty(recAlg) && msgId != null && msgId.startsWith("rec_")) {
                // Example: extra_message_id rec_12 with recId 5 and recAlg x reports msgId 5,
                // source x, code "2".
                msgId = columnId ?: ""
                from = recAlg ?: ""
                serviceStates = "2"
            } else if (isHandMsg) {
                // The hand case and the big-block case below differ only in the code, "3" versus
                // "4". from stays empty when extra_source is neither "1" nor "0".
                msgId = msgId ?: ""
                from = ""
                if (isReceiver) {
                    from = "push"
                } else if (isService) {
                    from = "pull"
                }
                serviceStates = "3"
            } else if (isBigBlock) {
                msgId = msgId ?: ""
                from = ""
                if (isReceiver) {
                    from = "push"
                } else if (isService) {
                    from = "pull"
                }
                serviceStates = "4"
            } else {
                if (isMsgPush) {
                    msgId = msgId ?: ""
                    serviceStates = "5"
                } else {
                    // Without extra_from_push_sdk nothing identifies the push, so msgId and from
                    // are cleared and the event code is empty.
                    msgId = null
                    from = null
                    serviceStates = ""
                }

            }

            // orEmpty sends a null from as "", while msgId may still be passed as null.
            videoListFragment.reportVideoEvent(
                videoId,
                serviceStates,
                from.orEmpty(),
                msgId
            )

        }
    }

}
