/*
 * Builder collects the content view and the two touch flags, and create applies them to a new
 * window in one pass. The private constructor leaves Builder as the only way to make one.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A wrap-content PopupWindow around a content view (MvCutPreviewActivity's "more" menu); a transparent background
 * lets an outside tap dismiss it when outside-touchable.
 */
public class CustomPopupWindow extends PopupWindow {

    private CustomPopupWindow(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private boolean focusable;
        private boolean outsideTouchable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public CustomPopupWindow create() {
            CustomPopupWindow window = new CustomPopupWindow(context);
            window.setContentView(contentView);
            // Both dimensions wrap the content, so the window takes the content view's measured
            // size.
            window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A focusable popup takes key input, so the back key dismisses it instead of reaching
            // the activity beneath.
            window.setFocusable(focusable);
            window.setOutsideTouchable(outsideTouchable);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return window;
        }
    }
}
