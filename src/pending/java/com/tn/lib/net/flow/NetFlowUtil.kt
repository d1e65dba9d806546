package com.tn.lib.net.flow

import exception.ExceptionProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 调度器上执行 [block]，把结果包装成 [ApiResult]：
 *   val result = request { api.getXxx(...) }
 *   when (result) { is ApiResult.Success -> ...; is ApiResult.Fail -> ... }
 * 任何异常都经 ExceptionProcessor 转换为 [ApiResult.Fail]。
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
			ExceptionProcessor.process(throwable).toApiResultFail()
		}
	}
}
