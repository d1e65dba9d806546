/*
 * Works out whether the app talks to test or release servers, and gives the base URL for each
 * backend to match. The choice is held in hostType, which starts as UNKNOW and is settled lazily
 * by ensureHostType. Builds without debug enabled, and verbose builds, go to RELEASE; otherwise a
 * stored int preference decides. Getters that call ensureHostType first see the settled value. The
 * others read hostType as it stands, so until some settling call has run they return the release
 * URL. The alias getters at the bottom only forward to the main getters.
 */
package app.hosts

import com.blankj.utilcode.util.SPUtils
import com.tn.lib.net.env.HostType
import config.flags.AppHolder

class HostUrls {
    companion object {
        /**
         * Process-wide cache of the environment. UNKNOW means not yet settled, and it is the only
         * value that makes ensureHostType do any work.
         */
        private var hostType: HostType = HostType.UNKNOW

        private fun loadHostFromConfig() {
            // 0 和 102 为正式环境，101 为测试环境，其他值不修改
            val value = SPUtils.getInstance().getInt(getHostKeyName(), 101)
            // Any other stored value, for example 5, leaves hostType unchanged. It then stays
            // UNKNOW, and the next ensureHostType call reads the preference again.
            when (value) {
                0 -> hostType = HostType.RELEASE
                101 -> hostType = HostType.TEST
                102 -> hostType = HostType.RELEASE
            }
        }

        fun ensureHostType() {
            if (hostType == HostType.UNKNOW) {
                // The checks run in order: debug disabled wins before the verbose flag. Only a
                // debug, non-verbose build looks at the preference.
                hostType = when {
                    !AppHolder.isDebugEnabled() -> HostType.RELEASE
                    AppHolder.isVerbose() -> HostType.RELEASE
                    else -> {
                        loadHostFromConfig()
                        // loadHostFromConfig assigns the field itself. Returning it here keeps
                        // that value, because the result of the when is written back to hostType.
                        hostType
                    }
                }
            }
        }

        fun getHostKeyName(): String = "com.talriza.chat.host.key"

        val isRelease: Boolean get() { ensureHostType(); return HostType.RELEASE == hostType }

        fun getApiUrl(): String {
            ensureHostType()
            return if (hostType == HostType.TEST) testApiHost else "https://cfg.service.example/"
        }
        fun getBaseUrl(): String {
            ensureHostType()
            return if (hostType == HostType.TEST) testApiHost else "https://api.service.example/"
        }
        /**
         * Unlike getApiUrl and getBaseUrl, this does not call ensureHostType. This getter and the
         * ones after it only see TEST once one of the settling calls has run.
         */
        fun getConfigUrl(): String =  if (HostType.TEST == hostType) testApiHost  else "https://im.service.example/"
        fun getStatsUrl(): String = if (HostType.TEST == hostType) testApiHost  else  "https://log.service.example/"
        fun getMupUploadUrl(): String = if (HostType.TEST == hostType) testApiHost  else "https://log.service.example/"
        fun getAppUrl(): String = if (HostType.TEST == hostType) testApiHost  else "https://money.service.example/"
        fun getMusicOnlineUrl(): String = if (HostType.TEST == hostType)  testApiHost  else "https://mps.service.example/"
        fun getShareApiUrl(): String = if (HostType.TEST == hostType)  testApiHost  else "https://msg.service.example/"
        fun getActivityUrl(): String = if (HostType.TEST == hostType)  "https://v.ads.example/sh_v/push"  else  "https://v.ads.example/sh_v/push"
        fun getSspUrl(): String = if (HostType.TEST == hostType) "http://ssp.staging.example" else  "https://ssp.ads.example"
        fun getLogEndpoint(): String     = if (HostType.TEST == hostType) "https://share.service.example/app/activity?" else  "https://share.service.example/app/activity?"
        fun getPushEndpoint(): String = if (HostType.TEST == hostType) "https://share.staging.example/app/share" else  "https://share.service.example/app/share"
        fun getUpgradeUrl(): String  = if (HostType.TEST == hostType) "https://upload.staging.example/" else  "https://up.service.example/"
        fun getRealtimeUrl(): String = if (HostType.TEST == hostType) "https://upload.staging.example/app/file/upload" else "https://up.service.example/app/file/upload"
        fun getMessageUrl(): String = if (HostType.TEST == hostType) "https://upload.staging.example/" else "https://mup.service.example/"
        /**
         * Callers name the hosts by their server (api, cfg, im, log, money, mps, msg): these return the
         * same URLs as the getters above that serve that host.
         */
        fun getApiHost(): String = getBaseUrl()
        val apiHostDefault: String get() = getBaseUrl()
        val testApiHostLegacy: String @JvmName("testApiHostLegacyValue") get() = getBaseUrl()
        fun getTestApiHostLegacy(): String = getBaseUrl()
        fun getConfigHost(): String = getApiUrl()
        fun getImHost(): String = getConfigUrl()
        fun getLogHost(): String = getStatsUrl()
        fun getTestApiHostSecondary(): String = getStatsUrl()
        fun getMoneyHost(): String = getAppUrl()
        fun getMpsHost(): String = getMusicOnlineUrl()
        fun getMsgHost(): String = getShareApiUrl()

        /**
         * Every getter above that has no dedicated staging URL shares this one test host in TEST
         * mode.
         */
        private val testApiHost = "https://api.staging.example/"

        private val musicTestUrl = "https://upload.staging.example/clip/music/online"
        private val musicUrl = "https://api.service.example/clip/music/online"

        private val pollHost = "https://poll.service.example/"

        private val sspTestUrl = "http://ssp.ads-staging.example/adl/campaign/get"
        private val sspUrl = "https://ssp.ads.example/adl/campaign/get"

        private val upgradeTestUrl = "https://api.staging.example/api/upGrade/upGradeManage/checkUpGrade"
        private val upgradeUrl = "https://api.service.example/api/upGrade/upGradeManage/checkUpGrade"

    }
}
