/*
 * Builds tracking ids: request ids come from DeviceUtil, and trigger ids join a counter, the time
 * in milliseconds and a random number.
 */
package com.tornetra.common.tracking;

import com.cloud.sdk.commonutil.util.DeviceUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class TrackingUtil {
    private static AtomicInteger atomicInteger = new AtomicInteger();

    /**
     * @return requestId 本次请求的标识
     */
    public static String getRequestId() {
        return DeviceUtil.getRequestId();
    }

    /**
     * 触发Id：自增数 + 时间戳 + 6 位随机数
     *
     * @return 触发Id
     */
    public static String getTriggerId() {
        String prefix = String.valueOf(atomicInteger.incrementAndGet());
        // The range is 100000 to 999999, so always six digits; e.g. random 0.5 gives
        // (4.5+1)*100000 = 550000.
        String suffix = String.valueOf((int) ((Math.random() * 9 + 1) * 100000));
        return prefix + String.valueOf(System.currentTimeMillis()) + suffix;
    }

}
