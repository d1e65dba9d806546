package com.galviza.lannetro.effect.listener;

/**
 * Result of setting up the effect SDK: success, or failure with the SDK's code.
 */
public interface OnEffectListener {
    void onEffectSuccess();

    void onEffectFailed(int code);
}
