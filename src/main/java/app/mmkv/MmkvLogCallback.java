/*
 * Callback for MMKV log messages and for choosing a recovery strategy per instance after CRC or
 * length check failures.
 */
package app.mmkv;

import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

public interface MmkvLogCallback {
    void log(MMKVLogLevel level, String file, int line, String function, String message);
    MMKVRecoverStrategic getCrcRecoverStrategy(String mmapID);
    MMKVRecoverStrategic getLengthRecoverStrategy(String mmapID);
}
