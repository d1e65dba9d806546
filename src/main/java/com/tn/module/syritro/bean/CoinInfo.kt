/*
 * Holds a snapshot of a coin balance in mutable fields that start at zero, empty or false. It is
 * Serializable so it can travel between components, and toString prints all six fields.
 */
package com.tn.module.syritro.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class CoinInfo : Serializable {
    var coin_num = 0 // 金币
    var coin_exchange_rate = 0 // 1个金币兑换现金
    var money_balance = "" // 剩余可兑换钱
    var is_new_user = false // 是否是新用户
    var withdraw_difference_coin = 0 // 距离提现差多少个金币
    var withdraw_limit_reached = false // 是否达到提现上限

    override fun toString(): String {
        return "CoinInfo(coin_num=$coin_num, money_balance=$money_balance, coin_exchange_rate=$coin_exchange_rate, is_new_user=$is_new_user, withdraw_difference_coin=$withdraw_difference_coin, withdraw_limit_reached=$withdraw_limit_reached)"
    }


}
