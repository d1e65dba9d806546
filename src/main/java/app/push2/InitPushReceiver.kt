/*
 * Receiver notified with a context and an InitPushBean once one is received.
 */
package app.push2

import android.content.Context
import com.tn.module.push.bean.InitPushBean

/**
 * push对象的对象接口
 */
interface InitPushReceiver {
    fun onInitPushReceived(context: Context, pushBean: InitPushBean)
}
