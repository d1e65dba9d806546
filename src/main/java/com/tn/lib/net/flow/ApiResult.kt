package com.tn.lib.net.flow

/**
 * API 调用结果。
 * Success 携带业务数据；Fail 携带错误码 code 与错误信息 msg。
 */
sealed class ApiResult<out T> {
	data class Success<out T>(val data: T) : ApiResult<T>()
	/**
	 * Typed as ApiResult<Nothing>, so through covariance a Fail fits any ApiResult<T>.
	 */
	data class Fail(val code: Int?, val msg: String?) : ApiResult<Nothing>()
}
