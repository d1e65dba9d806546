/*
 * Callback invoked with a context and a parsed InitPushBean.
 */
package app.push2

import android.content.Context
import com.tn.module.push.bean.InitPushBean

/**
 * 注册解析push对象的回调函数接口
 */
interface InitPushCallback {
    fun onInitPush(context: Context, pushBean: InitPushBean)
}
