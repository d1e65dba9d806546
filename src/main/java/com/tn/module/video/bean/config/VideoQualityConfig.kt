/*
 * Holds the video quality and preload settings: two on/off switches, the list of quality options,
 * buffer limits in seconds, a speed factor, a preload cap and per-network preload entries.
 * DEFAULT_CONFIG is JSON text whose keys match these property names and supply a full set of
 * values. The non-null defaults for upBuf and downBuf are equal to the values in that text.
 */
package com.tn.module.video.bean.config

import java.io.Serializable

class VideoQualityConfig : Serializable {
    var enableStatus: Boolean = false // 视频画质功能开关
    var ttEnableStatus: Boolean = false // tt视频组件开关
    /**
     * Each entry pairs a title with a definitionType. In DEFAULT_CONFIG the Auto entry uses -1
     * with autoModeEnable 0, while every fixed resolution uses autoModeEnable 1.
     */
    var videoQualityViewList: MutableList<VideoQuality>? = null // 画质配置列表
    /**
     * Compared against the definitionType values in the list. DEFAULT_CONFIG sets 4, which is the
     * 480P entry there; left at 0, it matches no entry of that default list.
     */
    var defaultDefinitionType: Int = 0 // 默认的清晰度
    /**
     * The values 30 and 10 here are the same as upBuf and downBuf in DEFAULT_CONFIG, and as
     * upperLimit and startLimit in its netSpeedStore, so both sources agree on 30 s and 10 s.
     */
    var upBuf: Int = 30 //最大缓存制(短视频缓存时长，单位s)
    var downBuf: Int = 10 //启动缓存（播放时的缓存条件，若缓存时长没达到会一直等待，单位s）
    /**
     * Nullable, so an unset factor can be told apart from zero. DEFAULT_CONFIG uses 2.
     */
    var netSpeedFactor: Int? = null // 网速系数
    /**
     * DEFAULT_CONFIG sets 600.
     */
    var preLoadUpperLimit: Int = 0 //预加载上限（用于计算预加载的视频数目）
    /**
     * DEFAULT_CONFIG has entries for 2G, 3G, 4G, 5G and WIFI. It preloads 1 video on 2G and 3 on
     * the rest, with default definitions 3 (360P) for 2G, 4 (480P) for 3G, and 5 (540P) for 4G, 5G
     * and WIFI.
     */
    var netWorkStateList: MutableList<PreloadConfig>? = null//不同网络类型的预加载配置
    /**
     * Holds the buffer limits a second time as a separate object. It stays null until set, whereas
     * upBuf and downBuf always hold values.
     */
    var netSpeedStore: NetSpeedStore? = null

    companion object {
        /**
         * Multi-line JSON joined from string literals, so it is still a compile-time constant. The
         * minNetworkSpeed thresholds fall from 1000 for 1080P through 500, 300 and 200 down to 0
         * for 360P, following definitionType 7 down to 3; Auto also uses 0. The switchHint object
         * has no matching property in this class.
         */
        const val DEFAULT_CONFIG = "{\n" +
                "        \"videoQualityViewList\":[\n" +
                "            {\n" +
                "                \"title\":\"Auto\",\n" +
                "                \"desc\":\"\",\n" +
                "                \"minNetworkSpeed\":0,\n" +
                "                \"definitionType\":-1,\n" +
                "                \"autoModeEnable\":0\n" +
                "            },\n" +
                "            {\n" +
                "                \"title\":\"1080P\",\n" +
                "                \"desc\":\"\",\n" +
                "                \"minNetworkSpeed\":1000,\n" +
                "                \"definitionType\":7,\n" +
                "                \"autoModeEnable\":1\n" +
                "            },\n" +
                "            {\n" +
                "                \"title\":\"720P\",\n" +
                "                \"desc\":\"\",\n" +
                "                \"minNetworkSpeed\":500,\n" +
                "                \"definitionType\":6,\n" +
                "                \"autoModeEnable\":1\n" +
                "            },\n" +
                "            {\n" +
                "                \"title\":\"540P\",\n" +
                "                \"desc\":\"\",\n" +
                "                \"minNetworkSpeed\":300,\n" +
                "                \"definitionType\":5,\n" +
                "                \"autoModeEnable\":1\n" +
                "            },\n" +
                "            {\n" +
                "                \"title\":\"480P\",\n" +
                "                \"desc\":\"\",\n" +
                "                \"minNetworkSpeed\":200,\n" +
                "                \"definitionType\":4,\n" +
                "                \"autoModeEnable\":1\n" +
                "            },\n" +
                "            {\n" +
                "                \"title\":\"360P\",\n" +
                "                \"desc\":\"\",\n" +
                "                \"minNetworkSpeed\":0,\n" +
                "                \"definitionType\":3,\n" +
                "                \"autoModeEnable\":1\n" +
                "            }\n" +
                "        ],\n" +
                "        \"switchHint\":{\n" +
                "            \"days\":0,\n" +
                "            \"times\":0,\n" +
                "            \"spaces\":0,\n" +
                "            \"manualModeInitialTime\":0,\n" +
                "            \"autoModeInitialTime\":1000\n" +
                "        },\n" +
                "        \"defaultDefinitionType\":4,\n" +
                "        \"enableStatus\":true,\n" +
                "        \"upBuf\":30,\n" +
                "        \"downBuf\":10,\n" +
                "        \"ttEnableStatus\":true,\n" +
                "        \"netSpeedFactor\":2,\n" +
                "        \"preLoadUpperLimit\":600,\n" +
                "        \"netWorkStateList\":[\n" +
                "            {\n" +
                "                \"netType\":\"2G\",\n" +
                "                \"preLoadNum\":1,\n" +
                "                \"defaultDefinitionType\":3\n" +
                "            },\n" +
                "            {\n" +
                "                \"netType\":\"3G\",\n" +
                "                \"preLoadNum\":3,\n" +
                "                \"defaultDefinitionType\":4\n" +
                "            },\n" +
                "            {\n" +
                "                \"netType\":\"4G\",\n" +
                "                \"preLoadNum\":3,\n" +
                "                \"defaultDefinitionType\":5\n" +
                "            },\n" +
                "            {\n" +
                "                \"netType\":\"5G\",\n" +
                "                \"preLoadNum\":3,\n" +
                "                \"defaultDefinitionType\":5\n" +
                "            },\n" +
                "            {\n" +
                "                \"netType\":\"WIFI\",\n" +
                "                \"preLoadNum\":3,\n" +
                "                \"defaultDefinitionType\":5\n" +
                "            }\n" +
                "        ],\n" +
                "        \"netSpeedStore\":{\n" +
                "            \"upperLimit\":30,\n" +
                "            \"startLimit\":10\n" +
                "        }\n" +
                "    }"
    }
}
