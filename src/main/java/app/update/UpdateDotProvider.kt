/*
 * Registered with ARouter at /main/p_common as the update SDK's dot provider; init does nothing,
 * and each report call passes its four arguments unchanged to StatisticsManager.reportWithExtra.
 */
package app.update

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.transsion.updatesdk.IUpdateSdkDotProvider
import com.talriza.chat.data.StatisticsManager

@Route(path = "/main/p_common")
class UpdateDotProvider: IUpdateSdkDotProvider {
    override fun init(context: Context?) {

    }

    override fun report(scene: Int, stage: String?, isFirstHijack: String?, count: String?) {
        StatisticsManager.reportWithExtra(scene, stage, isFirstHijack, count)
    }
}
