package com.talriza.chat.camera.common.nature;

class SDKAnalyze$1 implements Runnable {
    SDKAnalyze this$0;

    SDKAnalyze$1(SDKAnalyze analyze) {
        this.this$0 = analyze;
    }

    /**
     * Reposts itself after each run, so it repeats every second until removed from that handler.
     */
    @Override
    public void run() {
        SDKAnalyze.access$2700(this.this$0);
        SDKAnalyze.access$2800(this.this$0).postDelayed(this, 1000L);
    }
}
