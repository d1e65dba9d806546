package com.galviza.lannetro.mv.model;

public class VideoProgress {

    private final int mTotalVideoFrames;
    private float mCurrentVideoFrame;

    public VideoProgress(int totalVideoFrames) {
        this.mTotalVideoFrames = totalVideoFrames;
    }

    public void addFrame(){
        // The count wraps once it reaches the total, so with a total of 3 it runs 1, 2, 3,
        // 1.
        if(mCurrentVideoFrame >= mTotalVideoFrames){
            mCurrentVideoFrame = 0f;
        }
        mCurrentVideoFrame++;
    }

    public float getCurrentFrame(){
        return mCurrentVideoFrame;
    }

    public float getProgress() {
        return mCurrentVideoFrame / mTotalVideoFrames;
    }

    public void resetFrame() {
        mCurrentVideoFrame = 0f;
    }
}
