/*
 * Every report call narrows to reportWithMode. report passes no notifyId and no auto-hide, and
 * reportWithNotifyId adds a null showMode. reportWithMode has an empty body, so no call has any
 * effect. resolveMsgId ignores msgType and returns msgId, null included.
 */
package notify

object NotifyReporter2 {
    /**
     * 便捷方法：不传 notifyId，也不自动隐藏
     */
    fun report(key: String?, status: Int) {
        reportWithNotifyId(key, status, null, false)
    }

    /**
     * 便捷方法：不指定 showMode
     */
    fun reportWithNotifyId(key: String?, status: Int, notifyId: Int?, isAutoHide: Boolean) {
        reportWithMode(
            key = key,
            status = status,
            notifyId = notifyId,
            isAutoHide = isAutoHide,
            showMode = null
        )
    }

    /**
     * 空实现，不做任何处理
     */
    fun reportWithMode(key: String?, status: Int, notifyId: Int?, isAutoHide: Boolean, showMode: String?) {
    }

    /**
     * 直接返回 msgId，msgType 未使用
     */
    fun resolveMsgId(msgId: String?, msgType: String?): String? {
        return msgId
    }
}
