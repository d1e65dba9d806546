/*
 * Keeps one Application reference and an initialized flag for the whole process. init stores the
 * application on every call, but only the first call sets up the utility library, MMKV storage and
 * device information, in that order.
 */
package app.init

import android.app.Application
import device.DeviceInfo
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV

/**
 * 应用初始化状态
 */

class AppState {
    companion object {
        private var application: Application? = null
        private var isInitialized = false

        fun getApplication(): Application? {
            return application
        }

        fun setApplication(application: Application?) {
            AppState.application = application
        }



        fun isInitialized(): Boolean {
            return isInitialized
        }

        fun setInitialized(initialized: Boolean) {
            isInitialized = initialized
        }

        fun init(application: Application){
            setApplication(application)

            // Later calls stop here, though the stored application has already been replaced.
            if (isInitialized()) return
            setInitialized(true)

            Utils.init(application)
            MMKV.initialize(application)

            //初始化 设备信息
            DeviceInfo.init(application)
        }
    }
}
