package com.tn.module.syritro.guide

/**
 * 金币引导弹框类型
 */
enum class GoldGuideType {
    // 访客奖励
    VISITOR_AWARD,
    // 用户随机奖励
    USER_RANDOM_AWARD,
    // 用户新人奖励
    USER_NEW_AWARD,
    // 用户提现
    USER_REALIZATION_WITHDRAW,
    // 未完成提现引导
    USER_NOT_WITHDRAW
}
