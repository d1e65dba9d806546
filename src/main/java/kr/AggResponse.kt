package kr

import com.talriza.chat.collect.fragment.info.AggBean

/**
 * The reply of GET lannetro/video/agg/info: code 0 = ok, the message, and the aggregate bean.
 */
class AggResponse(val code: Int, val message: String?, val data: AggBean?) : java.io.Serializable
