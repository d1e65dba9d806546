package com.tn.module.video.guide

/**
 * Guides are looked up by this type; the first match in level order wins.
 */
enum class GuideType{
    SWIPE,           //"上划/左划引导"
    DOUBLE_LIKE,     //"双击点赞引导"
    FOLLOW_ANIM,     //"关注获得金币",
    INSPIRE,         //"广告赚金币引导",
    COMMENT,         //"视频评论引导",
    CAMERA,          //"首页视频培训拍摄"
    IMAGE_LIST,      //"图片聊天模式列表"
}
