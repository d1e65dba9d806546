/*
 * Surface holder callback that also takes a list of paths, a playback mode and an event listener,
 * and can be reset.
 */
package app.mv.player;

import android.view.SurfaceHolder;

import app.mv.common.MvEventListener;
import com.rentevo.mvlibrary.model.MVMode;

import java.util.List;

public interface MvSurfaceCallback extends SurfaceHolder.Callback {

    void setPaths(List<String> pathList);

    void setMode(MVMode mode);

    void setPlayerListener(MvEventListener listener);

    void reset();
}
