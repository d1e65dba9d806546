package ui.publish;

import android.view.View;

import com.tn.lib.view.YuanProgressBar;

/**
 * The progress face VideoSourcePreparer drives while it downloads / prepares a source (the MV download overlay of
 * TrendVideoPlayFragment2): setProgress shows "n%" on the wrapped bar, show / hide toggle its visibility, and a tap on the
 * bar is the cancel action. Calls may come from a worker thread, so each is posted to the bar's view thread.
 */
public class ProgressView {

    private final YuanProgressBar bar;

    public ProgressView(YuanProgressBar bar) {
        this.bar = bar;
    }

    public void setProgress(int progress) {
        if (bar == null) return;
        final int value = Math.max(0, Math.min(100, progress));
        bar.post(() -> {
            bar.setProgress(value);
            bar.setText(value + "%");
        });
    }

    public void show() {
        if (bar == null) return;
        bar.post(() -> bar.setVisibility(View.VISIBLE));
    }

    public void hide() {
        if (bar == null) return;
        bar.post(() -> bar.setVisibility(View.GONE));
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        if (bar == null) return;
        bar.setOnClickListener(listener);
    }
}
