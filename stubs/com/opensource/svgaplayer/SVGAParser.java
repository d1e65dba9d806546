// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served; an animation renderer, not rebuilt): finds the animation file. It does not decode the SVGA format: an asset that
// exists completes with a frameless entity (so a play ends at once); a missing one reports onError().
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void decodeFromAssets(final String name, final ParseCompletion callback) {
        boolean exists;
        try (InputStream in = context.getAssets().open(name)) {
            exists = in != null;
        } catch (IOException e) {
            exists = false;
        }
        final boolean found = exists;
        main.post(() -> {
            if (callback == null) {
                return;
            }
            if (found) {
                callback.onComplete(new SVGAVideoEntity(name));
            } else {
                callback.onError();
            }
        });
    }
}
