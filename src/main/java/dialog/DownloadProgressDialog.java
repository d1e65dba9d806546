/*
 * A dialog fragment that shows a percentage and a text for a running task, with one control that
 * cancels it. Values set before the view exists are kept in fields and applied in onViewCreated,
 * so the setters can be called right after construction. Cancelling marks the dialog canceled,
 * cancels the AsyncTask with interruption, tells the listener STATUS_CANCELED and dismisses
 * allowing state loss.
 */
package dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talriza.chat.R;

import app.dialog4.DownloadProgressHolder;

/**
 * Shows the progress of a download or a compose (save, watermark) with a cancel button.
 * Cancelling stops the task it was given, reports STATUS_CANCELED to the listener and closes.
 */
public class DownloadProgressDialog extends DialogFragment {

    public static final int STATUS_CANCELED = 1;

    public interface OnStatusListener {
        void onStatus(int status);
    }

    /**
     * Bound in onViewCreated and reset in onDestroyView; progress set while no view exists is
     * replayed from the progress field after binding.
     */
    private final DownloadProgressHolder holder = new DownloadProgressHolder();
    private int styleType;
    private int progress;
    private CharSequence progressText;
    private AsyncTask<?, ?, ?> task;
    private OnStatusListener statusListener;
    private boolean canceled;
    private boolean dismissable;

    /** The kind of work shown: 0 = a download, 1 = a compose. */
    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public void setDialogType(int type) {
        setStyleType(type);
    }

    public void setTask(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    public void setOnStatusListener(OnStatusListener listener) {
        this.statusListener = listener;
    }

    /** Whether back and outside taps may close the dialog (off while the work runs). */
    public boolean isDismissable() {
        return dismissable;
    }

    /**
     * setCancelable covers both back presses and touches outside, and onViewCreated applies the
     * flag again so a value set before the dialog exists still takes effect.
     */
    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
        setCancelable(dismissable);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setProgress(int percent) {
        progress = percent;
        holder.setProgress(percent);
    }

    public void setProgressText(CharSequence text) {
        progressText = text;
        // Before the view exists the text is only stored; onViewCreated passes it back through
        // here.
        View view = getView();
        if (view != null) {
            TextView textView = view.findViewById(R.id.yuan_txt_progress);
            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_download_progress, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCancelable(dismissable);
        holder.bind(view);
        // The holder's cancel control runs cancelWork.
        holder.setClickListener(v -> cancelWork());
        holder.setProgress(progress);
        if (progressText != null) {
            setProgressText(progressText);
        }
    }

    @Override
    public void onDestroyView() {
        holder.reset();
        super.onDestroyView();
    }

    /**
     * The listener is told before dismissal, so it can react while the fragment is still attached;
     * canceled stays true afterwards for isCanceled checks.
     */
    private void cancelWork() {
        canceled = true;
        if (task != null) {
            // Passing true lets the task's thread be interrupted mid-work, rather than only having
            // its result skipped.
            task.cancel(true);
        }
        if (statusListener != null) {
            statusListener.onStatus(STATUS_CANCELED);
        }
        dismissDialog(true);
    }

    /** Closes the dialog; allowStateLoss lets it close after the host saved its state. */
    public void dismissDialog(boolean allowStateLoss) {
        // Without a fragment manager the fragment is not added, so there is nothing to dismiss,
        // and calling dismiss would throw.
        if (getFragmentManager() == null) {
            return;
        }
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }
}
