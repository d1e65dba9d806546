package com.tn.lib.net.flow

import errors.ExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 调度器上执行 [block]，把结果包装成 [ApiResult]：
 *   val result = request { api.getXxx(...) }
 *   when (result) { is ApiResult.Success -> ...; is ApiResult.Fail -> ... }
 * 任何异常都经 ExceptionHandler 转换为 [ApiResult.Fail]。
 */
suspend fun <T> request(block: suspend () -> T): ApiResult<T> {
	// Runs the block on the IO dispatcher, and the caller resumes with the wrapped result on its
	// own dispatcher.
	return withContext(Dispatchers.IO) {
		try {
			ApiResult.Success(block())
		} catch (throwable: Throwable) {
			// Catches Throwable, so any failure of the block, including coroutine cancellation,
			// comes back as a Fail value instead of being thrown.
			val e = ExceptionHandler.handleException(throwable)
			ApiResult.Fail(e.errCode, e.errMsg)
		}
	}
}

/**
 * Runs [action] with the data when this is a Success; returns this result, so doFail can follow.
 */
inline fun <T> ApiResult<T>.doSuccess(action: (T) -> Unit): ApiResult<T> {
	if (this is ApiResult.Success) action(data)
	return this
}

/**
 * Runs [action] with the code and message when this is a Fail; returns this result.
 */
inline fun <T> ApiResult<T>.doFail(action: (Int?, String?) -> Unit): ApiResult<T> {
	if (this is ApiResult.Fail) action(code, msg)
	return this
}
