package com.talriza.chat.base.app

/**
 * Ids are not ordinals. 29 is unused, so an id must be turned back into an entry with fromId.
 */
public enum class ComeFrom(val id: Int, val desc: String = "") {
    /**
     * Only UNKNOWN sets desc. Every other entry keeps the empty default.
     */
    UNKNOWN(0, "unknown"),
    RECORD_SAME_STICKER(1),
//    拍摄页——贴纸页——使用同款按钮
    RECORD_SAME_MV(2),
//    拍摄页——特效页——使用同款按钮
    PLAY_PAGE_DUET(3),
//    播放页——合拍按钮
    MUSIC_JOIN(4),
//    H5+音乐推荐
    TOPIC_JOIN(5),
//    H5+话题推荐
    DUET_JOIN(6),
//    H5+播放页合拍
    SHOOTING_RECOMMEND_ENTRANCE(7),
//    拍摄推荐页-相机入口(直接在推荐页首页下拉拍摄的，无法区分拍摄来源，没有打点，未打点案例均是这些模块来源)
    RECORD_ROUTER_SHOOTING_VIDEO(8),
//    拍摄推荐页 路由拍摄
    UPLOAD_RECORD_ROUTER(9),
//    上传页入口拍摄跳转
    RECORD_ROUTER_MV(10),
//    拍摄页面推荐区特效列表跳转到特效页
    DUET_RECOMMEND(11),
//    拍摄页面推荐区合拍列表跳转到合拍
    ME_UPLOAD(12),
//    个人信息页面上传视频
    SYSTEM_ALBUM(13),
//   系统相册
    PLAY_PAGE_NET_TEMPLATE(14),
//    播放页(favorite)同款特效
    DEEP_LINK(15),
//    外部deeplink跳转
    ROUTER_SHOOTING_VIDEO_STICKER(16),
//    路由去拍摄指定页签的贴纸页
    UPLOAD_GROUP_PAGE(17),
//    查看上传记录合拍页，原视频悬浮球
    UPLOAD_RECORDING_PAGE(18),
//    视频拍摄完成再去合拍视频的页面
    BANNER(19),
//    H5+H5页banner
    AD(20),
//    H5+广告
    WEB_H5(21),
//    web pages H5+web hylink
    APP_GUIDE(22),
//    H5+APP引导页
    SHARE_SAME_STICKER(23),
//    分享预览页同款特效
    SHARE_SAME_MV(24),
//    分享预览页同款贴纸
    MAIN_RECORD_SAME_STICKER(25),
//    首页同款贴纸
    MAIN_RECORD_SAME_MV(26),
//    首页同款特效
    HOME_RECORD_CLICK(27),
//    首页底部拍摄入口拍摄
    CAMON_18_ENTER(28),
//    camon18特殊渠道视频拍摄
    MAIN_RECORD_SAME_DUET(30),
//   首页 Popular 合拍
    AGG_JOIN_MV(31),
//    "合辑播放页底部玩法特效" 合辑播放页进入拍摄特效页，选择同款
    AGG_JOIN_STICKER(32),
//    "合辑播放页底部玩法贴纸 "合辑播放页进入拍摄贴纸页，选择同款"
    TRENDING_COVER(33),
//    concerts 页 合唱同款
    PROFILE(34),
//    个人页 拍摄同款
    PROFILE_ALBUM(35),
//    个人页 合辑播放页跳转到播放页合拍同款特效拍摄
    RECORD_ALBUM(36),
//    个人页 合辑播放页跳转到合拍特效页播放同款特效拍摄
    MOVIE_SHOW_CLICK_MS(37),
//    拍摄页点击movie show页面创建按钮进入movie show 页面录制
    MAIN_POPULAR_MS(38),
//    Popular 页 movie show
    SHARE_PAGE_MS(39),
//    拍摄预览页进入 movie show创建流程
    AGG_JOIN_MV_CUT(40);
//    "合辑播放页 拍摄玩法页_跳转合辑播放页 底部玩法特效	合辑播放页玩法视频区域，进入拍摄特效页，选择同款， 玩法相关特效埋点

    public companion object {
        // Falls back to UNKNOWN when no entry has the given id
        public fun fromId(id: Int): ComeFrom {
            // This scans values(), which builds a new array on each call. The first entry with a
            // matching id wins, so ids must stay unique.
            for (from in values()) {
                if (from.id == id) {
                    return from
                }
            }
            return UNKNOWN
        }
    }
}
