/*
 * Acts as a SurfaceHolder callback that builds a fresh NewPreviewManager each time the surface is
 * created, gives it the listener, paths, surface and mode in that order, and passes later size
 * changes, destruction and reset calls straight to it.
 */
package app.preview;

import android.view.SurfaceHolder;

import com.rentevo.mvlibrary.model.MVMode;
import com.rentevo.mvlibrary.newmv.NewPreviewManager;

import java.util.List;

import app.mv.common.MvEventListener;
import app.mv.player.MvSurfaceCallback;

public class PreviewCallback implements SurfaceHolder.Callback {

    private List<String> paths;
    private MVMode mode;
    private MvEventListener listener;

    private MvSurfaceCallback preview;

    private void initPreview() {
	preview = new NewPreviewManager();
	preview.setPlayerListener(listener);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
	initPreview();
	preview.setPaths(paths);
	preview.surfaceCreated(holder);
	preview.setMode(mode);
    }

    /**
     * Relies on surfaceCreated having run first, because preview is only assigned there.
     */
    public void reset() {
	preview.reset();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	preview.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
	preview.surfaceDestroyed(holder);
    }
}
