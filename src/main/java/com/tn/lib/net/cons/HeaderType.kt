package com.tn.lib.net.cons

/**
 * 请求 header 协议类型，决定 [com.tn.lib.net.interceptor.header.HeaderInterceptorFactory] 创建哪个拦截器。
 */
enum class HeaderType {

    /**
     * Lannetro 协议：注入设备信息、RequestId/Timestamp/Time、用户 token 与签名头。
     */
    LANNETRO,

    /**
     * 透传协议：请求原样转发，不追加任何 header。
     */
    VSTATUS

}
