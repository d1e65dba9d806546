/*
 * Flags devices whose hardware name matches a CPU blacklist, and treats a device as low-end only
 * when that match holds and PlayerConfig.muted is true.
 */
package app.video

import android.os.Build
import android.text.TextUtils
import com.snail.sdk.player.core.config.PlayerConfig

class CpuBlacklist {
    companion object {
        /**
         * cpu版本黑名单
         */
        private val BLACKLIST = listOf("mt6580")

        /**
         * 判断是否为黑名单设备
         */
        fun isLowEndDevice(): Boolean {
            return isBlacklistedHardware() && PlayerConfig.muted
        }

        /**
         * 判断是否为CPU版本的黑名单
         */
        fun isBlacklistedHardware(): Boolean {
            val hardware = Build.HARDWARE.lowercase()
            val matched = BLACKLIST.find {
                val blackCpu = it.lowercase()
                // Matching runs both ways after lowercasing: hardware "MT6580M" becomes "mt6580m",
                // which contains "mt6580".
                hardware.contains(blackCpu) || blackCpu.contains(hardware)
            }
            return !TextUtils.isEmpty(matched)
        }
    }
}
