package com.talriza.chat.utils;

import android.text.Layout;
import android.widget.TextView;

/**
 * Shows a description in a TextView, cut to the lines the view allows (its maxLines) with a
 * trailing "…". The cut needs the view's width: posted before the first layout, run() sets the text
 * and posts its action (usually itself) once more to cut it after the layout.
 */
public class LineContent implements Runnable {

    private final TextView textView;
    private final String content;
    private Runnable action;

    public LineContent(TextView textView, String content) {
        this.textView = textView;
        this.content = content == null ? "" : content;
    }

    public void setAction(Runnable action) {
        this.action = action;
    }

    @Override
    public void run() {
        if (textView == null) {
            return;
        }
        textView.setText(content);
        Layout layout = textView.getLayout();
        if (textView.getWidth() <= 0 || layout == null) {
            // Not laid out yet: try once more after the layout pass.
            Runnable next = action;
            action = null;
            if (next != null) {
                textView.post(next);
            }
            return;
        }
        int maxLines = textView.getMaxLines();
        if (maxLines > 0 && maxLines < Integer.MAX_VALUE && layout.getLineCount() > maxLines) {
            int end = layout.getLineEnd(maxLines - 1);
            // One character gives way to the ellipsis.
            int cut = Math.max(0, Math.min(content.length(), end) - 1);
            textView.setText(content.substring(0, cut).trim() + "…");
        }
    }
}
