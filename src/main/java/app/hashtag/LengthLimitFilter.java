package app.hashtag;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps text to at most max characters, like InputFilter.LengthFilter, and tells the listener each
 * time input had to be cut.
 */
public class LengthLimitFilter extends InputFilter.LengthFilter {
    private final LengthExceedListener listener;

    public LengthLimitFilter(int max, LengthExceedListener listener) {
        super(max);
        this.listener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        // null keeps the input as typed; anything else means it was shortened or dropped.
        if (result != null && listener != null) {
            listener.onLengthExceed();
        }
        return result;
    }
}
