/*
 * Holds one lazily created, process-wide MMKV store opened in multi-process mode and records a
 * pull plan number in it. Opening is retried before each save, so a failed first open does not
 * block later saves, and every failure is swallowed or only logged.
 */
package com.talriza.chat.utils;

import logging.Logger2;

import com.tencent.mmkv.MMKV;

public class PushProcessCache {

    private static volatile PushProcessCache instance = null;
    private MMKV kv;

    private PushProcessCache() {
        kv = null;
        initKv();
    }

    private void initKv() {
        try {
            if (kv == null){
                // 2 = multi-process mode
                kv = MMKV.mmkvWithID("pushProcessKV", 2);
            }
        } catch (Exception e) {
            Logger2.INSTANCE.d("checkKV Exception:" + e.getMessage());
        }
    }

    /**
     * Double-checked locking on the volatile field so concurrent first calls build only one
     * instance.
     */
    public static PushProcessCache getInstance() {
        if (null == instance) {
            synchronized (PushProcessCache.class) {
                if (null == instance) {
                    instance = new PushProcessCache();
                }
            }
        }
        return instance;
    }

    /**
     * 保存 pull 方案结果
     */
    public void savePullProcessPlan(int plan) {
        try {
            initKv();
            if (kv == null) {
                return;
            }
            kv.encode("pull_process_plan", plan);
        } catch (Exception ignored) {
        }
    }

}
