package app.view2;

import com.galviza.Clip;

import app.video.clip.ClipCopyUtils;

public class ClipUtils {
    public static Clip withDuration(Clip copyFrom, long duration) {
        Clip result = ClipCopyUtils.copyClip(copyFrom);
        // The value set is the requested duration. For example, a start of 1000 and a duration
        // of 500 set 500.
        result.setDuration(duration);
        return result;
    }

    public static Clip copyClip(Clip copyFrom) {
        return ClipCopyUtils.copyClip(copyFrom);
    }
}
