/*
 * Parses a JSON string into a PollTimeConfig and keeps it for reads through pollTimeConfig. It
 * also stores the pullConfig and commonConfig intervals in AppPreferences. One shared instance is
 * reached through getInstance.
 */
package com.talriza.chat.config

import logging.Logger2
import com.alibaba.fastjson.JSON
import com.talriza.chat.utils.AppPreferences

class PollTimeConfigManager private constructor() {
    private val TAG = "ConfigManager"
    private var config: PollTimeConfig? = null
    val pollTimeConfig: PollTimeConfig?
        get() {
            return config
        }

    fun parsePollTimeConfig(json: String) {
        config = JSON.parseObject(json, PollTimeConfig::class.java)
        // A null parse result leaves pollTimeConfig null and stores nothing; permanent and pull
        // are kept only in memory.
        config?.let {
            AppPreferences.getInstance().setPermanentPullConfigInterval(it.pullConfig)
            AppPreferences.getInstance().setCommonConfigInterval(it.commonConfig)
        }
        Logger2.log(TAG, "pollTimeConfig:$config")
    }

    companion object {
        private var instance: PollTimeConfigManager? = null

        private val orInitInstance: PollTimeConfigManager?
            get() {
                if (instance == null) {
                    instance = PollTimeConfigManager()
                }
                return instance
            }

        /**
         * orInitInstance assigns instance before returning it, so the !! sees a non-null value.
         */
        val getInstance: PollTimeConfigManager
            get() = orInitInstance!!
    }
}
