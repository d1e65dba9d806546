/*
 * Passes requests through unchanged unless WeakNetworkManager reports an active mode. In that mode
 * it hands the chain to the manager's timeout, speed-limit or off-network simulation, chosen by
 * type 1, 2 or 3. The manager is queried on every request, so toggling the mode or type takes
 * effect on the next call.
 */
package com.talriza.chat.net.interceptor;

import com.talriza.chat.net.weaknetwork.WeakNetworkManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 弱网模拟拦截器
 */
public class WeakNetworkInterceptor implements Interceptor{

	private static final String TAG = "WeakNetworkInterceptor";

	@Override
	public Response intercept(Chain chain) throws IOException {
		if(!WeakNetworkManager.get().isActive()) {
			//弱网模式未激活，直接返回原始Response
			return chain.proceed(chain.request());
		}

		//弱网模式激活，对请求进行处理
		int type = WeakNetworkManager.get().getType();

		switch (type) {

			case 1:
				//模拟超时
				return WeakNetworkManager.get().simulateTimeOut(chain);
			case 2:
				//模拟限速
				return WeakNetworkManager.get().simulateSpeedLimit(chain);
			case 3:
				//模拟断网
				return WeakNetworkManager.get().simulateOffNetwork(chain);
		}

		//未预期的模式，直接返回原始Response
		return chain.proceed(chain.request());

	}
}
