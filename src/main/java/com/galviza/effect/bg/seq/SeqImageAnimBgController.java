package com.galviza.effect.bg.seq;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galviza.effect.bg.AbstractAnimBackgroud;

import java.io.File;
import java.util.Arrays;

/**
 * Plays an image sequence as the animated background: pathDesc is a folder of frames (played in
 * file-name order, looping) shown at 25 frames per second before the speed factor.
 */
public class SeqImageAnimBgController extends AbstractAnimBackgroud {

    private static final int FRAME_DELAY_MS = 40;

    private File[] mFrames = new File[0];
    private int mFrameIndex;

    @Override
    public void init() {
        File dir = new File(pathDesc);
        File[] files = dir.isDirectory() ? dir.listFiles(File::isFile) : null;
        if (files == null || files.length == 0) {
            return;
        }
        Arrays.sort(files);
        synchronized (mLock) {
            mFrames = files;
            mFrameIndex = 0;
            playState = PLAYING;
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
    }

    /** Decodes the next frame into the current slot; 0 when nothing could be read. */
    @Override
    public int updateFrame(Bitmap bitmap) {
        if (mFrames.length == 0) {
            return 0;
        }
        File frame = mFrames[mFrameIndex];
        mFrameIndex = (mFrameIndex + 1) % mFrames.length;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        if (bitmap != null && !bitmap.isRecycled()) {
            options.inBitmap = bitmap;
        }
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeFile(frame.getAbsolutePath(), options);
        } catch (IllegalArgumentException e) {
            // The reused bitmap does not fit this frame: decode into a new one.
            options.inBitmap = null;
            decoded = BitmapFactory.decodeFile(frame.getAbsolutePath(), options);
        }
        if (decoded == null && options.inBitmap != null) {
            options.inBitmap = null;
            decoded = BitmapFactory.decodeFile(frame.getAbsolutePath(), options);
        }
        if (decoded == null) {
            return 0;
        }
        frameBitmap[index] = decoded;
        framePath = frame.getAbsolutePath();
        return FRAME_DELAY_MS;
    }
}
