// Stand-in for the Hisavana ad SDK (vendor, not served): the cloud configuration of code seats. The ad service is not rebuilt: there is
// no local configuration, so every lookup answers (false, null) on the main thread.
package com.cloud.hisavana.sdk.config;

import android.os.Handler;
import android.os.Looper;

import com.cloud.hisavana.sdk.data.bean.response.ConfigCodeSeatDTO;

public final class CodeSeatConfigManager {
    private static final CodeSeatConfigManager INSTANCE = new CodeSeatConfigManager();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onResult(boolean hasLocalConfig, ConfigCodeSeatDTO config);
    }

    private CodeSeatConfigManager() {
    }

    public static CodeSeatConfigManager getInstance() {
        return INSTANCE;
    }

    public void getCodeSeatConfig(String codeSeatId, boolean refresh, final Callback callback) {
        if (callback == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(false, null);
            }
        });
    }
}
