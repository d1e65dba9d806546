/*
 * Callback invoked with a context and a parsed LastPushBean.
 */
package app.push2

import android.content.Context
import com.tn.module.push.bean.LastPushBean

/**
 * 注册解析push对象的回调函数接口
 */
interface LastPushCallback {
    fun onLastPush(context: Context, pushBean: LastPushBean)
}
