/*
 * Holds the Application statically so getContext can return it, and starts ARouter from that
 * Application.
 */
package app.video.res

import logging.Logger2
import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter

class AppContextHolder {

    companion object {
        var application: Application? = null

        @JvmStatic
        fun getContext(): Context? = application

        fun initPlayer(app: Application, isVideoDegrade443: Boolean) {
            this.application = app
            // Runs before ARouter.init so ARouter starts with logging and debug mode already on.
            if (isVideoDegrade443) {
                ARouter.openLog()
                ARouter.openDebug()
            }
            Logger2.logger.log("PopularProvider", "VideoApplication initVideo")
            ARouter.init(this.application)
        }
    }
}
