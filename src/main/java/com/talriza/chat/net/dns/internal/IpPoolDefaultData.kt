/*
 * Holds the built-in domain lists and a default JSON payload. getDefaultUrlList supplies the 39
 * domains that IpManager seeds into its status map as POOL entries. The lists are copied once into
 * immutable Lists at object initialisation and merged on each call in a fixed order: main,
 * upgrade, log, test. getDefaultData parses the data constant into DomainBean.Domain objects with
 * Gson through JsonUtils.
 */
package com.talriza.chat.net.dns.internal

import com.google.gson.reflect.TypeToken
import com.talriza.chat.net.dns.bean.DomainBean
import json.JsonUtils

object IpPoolDefaultData {
    /**
     * The main group of 35 domains, listed first in getDefaultUrlList.
     */
    private val LOCAL_URLS = arrayOf(
        "api.videoapp.example",
        "opr-activity.videoapp.example",
        "promo.videoapp.example",
        "share.videoapp.example",
        "up6.videoapp.example",
        "vshow.videoapp.example",
        "h5-banner.videoapp.example",
        "s.videoapp.example",
        "thirdparty.videoapp.example",
        "up10.videoapp.example",
        "search.videoapp.example",
        "user.videoapp.example",
        "h5.videoapp.example",
        "media.videoapp.example",
        "policies.videoapp.example",
        "up1.videoapp.example",
        "up9.videoapp.example",
        "device.videoapp.example",
        "up7.videoapp.example",
        "free-api.videoapp.example",
        "up.videoapp.example",
        "up2.videoapp.example",
        "up5.videoapp.example",
        "up8.videoapp.example",
        "free-upload.videoapp.example",
        "medias.videoapp.example",
        "up3.videoapp.example",
        "up4.videoapp.example",
        "video.videoapp.example",
        "ws-api.videoapp.example",
        "im.videoapp.example",
        "app-client-log.videoapp.example",
        "mps.videoapp.example",
        "cli-poll.videoapp.example",
        "msg.videoapp.example",
    )

    private val LOCAL_UPGRADE_URL = arrayOf(
        "free-upgrade.videoapp.example",
        "upgrade.videoapp.example",
    )

    private val LOCAL_TEST_URL = arrayOf(
        "api.testsite.example"
    )

    private val LOCAL_LOG_URL = arrayOf(
        "app-log.videoapp.example"
    )
    private val mLocalUrlList = LOCAL_URLS.toList()
    private val mLocalUpgradeUrlList = LOCAL_UPGRADE_URL.toList()
    private val mLocalLogUrlList = LOCAL_LOG_URL.toList()
    private val mLocalTestUrlList = LOCAL_TEST_URL.toList()


    const val data = ""
    fun getDefaultData(): List<DomainBean.Domain> {
        // The anonymous TypeToken subclass keeps the List<DomainBean.Domain> element type at
        // runtime, which type erasure would otherwise hide from Gson.
        val type = object : TypeToken<List<DomainBean.Domain>>() {}.type
        return JsonUtils.fromJson(data, type)
    }


    /**
     * Builds a new mutable list on each call, so callers can change it without affecting the
     * stored lists.
     */
    fun getDefaultUrlList() : List<String> {
        return mutableListOf<String>().also {
            it.addAll(mLocalUrlList)
            it.addAll(mLocalUpgradeUrlList)
            it.addAll(mLocalLogUrlList)
            it.addAll(mLocalTestUrlList)
        }
    }

}
