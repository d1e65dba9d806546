/*
 * Maps push source types and stored group keys to one of three notification group descriptors held
 * by one lazily created shared instance. Several accessors return that same instance.
 */
package com.tn.module.push.group

import android.text.TextUtils
import com.tn.module.push.bean.MessageGroupBean
import kotlin.LazyThreadSafetyMode
import notify.NotifyConstants
import push.PushSource

class GroupManager {
    val defaultGroup = MessageGroupBean(
        NotifyConstants.defaultChannel,
        -1,
        NotifyConstants.fallbackChannel
    )

    val permanentGroup: MessageGroupBean =
        MessageGroupBean("lannetro.group.tag.permanent", 0X00000c83, "lannetro.group.key.permanent")

    val cmsGroup: MessageGroupBean =
        MessageGroupBean("lannetro.group.tag.cms", 0X00000c82, "lannetro.group.key.cms")



    fun getGroupByType(type: String?): MessageGroupBean = when {
        // Only an exact match with the station source type gives the default group; null and every
        // other type give the CMS group.
        matchesCurrentTag(type) -> defaultGroup
        else -> cmsGroup
    }

    fun getGroupByKey(key: String?): MessageGroupBean {
        // Lookups read the shared instance's groups rather than this object's, so every instance
        // returns the same objects. A null or empty key gives the default group.
        if (TextUtils.isEmpty(key)) return getInstance().defaultGroup
        return when (key) {
            "lannetro.group.key.permanent" -> getInstance().permanentGroup
            "lannetro.group.key.cms" -> getInstance().cmsGroup
            "lannetro.group.key.tpush" -> getInstance().defaultGroup
            else -> getInstance().cmsGroup
        }
    }

    private fun matchesCurrentTag(value: String?): Boolean = TextUtils.equals(PushSource.station.type, value)


    companion object InstanceAccessor {
        // Synchronized lazy initialisation creates exactly one instance, even on concurrent first
        // access.
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GroupManager() }
        
        fun getInstance(): GroupManager {
            return instanceLazy.value
        }

        /** The shared instance, under the names its callers use. */
        val instance: GroupManager
            // Without the rename, this getter's JVM name would clash with the getInstance()
            // function.
            @JvmName("instanceValue") get() = getInstance()

        fun getInstanceLazy(): GroupManager = getInstance()
    }
        
    fun getCmsGroupAlias(): MessageGroupBean = cmsGroup

    fun getPermanentGroupAlias(): MessageGroupBean = permanentGroup


}
