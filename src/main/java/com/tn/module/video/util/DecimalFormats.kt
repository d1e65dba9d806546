/*
 * Shortens a count for display: it is shown as is below 10,000 and otherwise scaled to K, M, B or
 * T with at most one decimal. Negative counts give a dash.
 */
package com.tn.module.video.util

import java.math.BigDecimal
import java.text.DecimalFormat

class DecimalFormats {

    companion object {
        private val format = DecimalFormat(",###,##0.#")

        fun formatCount(count: Long): String {
            if (count < 0) {
                return "-"
            }
            var result = "0"
            try {
                result = if (count < 10000) {// 小于 10k ，直接显示数字
                    count.toString()
                } else if (count in 10000..999949) {// 10k 到百万，单位 K
                    format.format(count / 1000.0) + "K"
                } else if (count in 999950..999949999) {// 到十亿，单位 M
                    format.format(count / 1000000.0) + "M"
                } else if (count in 999950000..999949999999) {// 到万亿，单位 B
                    format.format(count / 1000000000.0) + "B"
                } else {// 万亿以上， 单位T
                    format.format(BigDecimal(count / 1000000000000.0)) + "T"
                }
            } catch (e: Exception) {
            }
            return result
        }
    }
}
