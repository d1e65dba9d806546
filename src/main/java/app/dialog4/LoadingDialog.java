/*
 * Shows a full-screen, undimmed loading overlay. Its content views are managed by a
 * DownloadProgressHolder that is bound once during construction. The public setters only forward
 * to that holder. Back presses go to the holder together with the stored action listener, instead
 * of triggering the dialog's default cancel.
 */
package app.dialog4;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talriza.chat.net.R;

public class LoadingDialog extends Dialog {

    private DownloadProgressHolder contentHelper;
    private View.OnClickListener clickListener;
    protected Context context;

    public LoadingDialog(Context context) {
        this(context, android.R.color.transparent);
    }

    public LoadingDialog(Context context, int backgroundRes) {
        // setupWindow must run in the constructor, before any content is set, because
        // requestFeature only works before setContentView.
        super(context, 2131952507);
        this.context = context;
        setupWindow(context, backgroundRes);
    }

    private void setupWindow(Context context, int backgroundRes) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Assigning flags replaces any flags already in the attributes rather than adding to
            // them. NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            //设置窗体本身：无边框（取消最上面蓝条）、有无标题
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setPadding(0, 0, 0, 0);
            //设置窗体大小（整个窗体，包括透明区域）
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(backgroundRes);
            // 透明度（叠加色透明度）
            window.setDimAmount(0f);

            setCanceledOnTouchOutside(false);
            setCancelable(true);
        }

        View container = LayoutInflater.from(context).inflate(2131558625, null);
        // The cancel view starts hidden; any later change to its visibility goes through the
        // holder via setCancelEnabled.
        container.findViewById(R.id.fl_cancel).setVisibility(View.GONE);
        setContentView(container);
        if (null == contentHelper) {
            contentHelper = new DownloadProgressHolder();
        }
        contentHelper.bind(container);
    }

    public void clearContent() {
        if (null != contentHelper) {
            contentHelper.hideIcon();
        }
    }

    /**
     * The listener is stored as well as forwarded, so that onBackPressed can hand it to the
     * holder.
     */
    public void setActionListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (null != contentHelper) {
            contentHelper.setClickListener(clickListener);
        }
    }

    @SuppressLint("SetTextI18n")
    public void setMessage(int message) {
        if (null != contentHelper) {
            contentHelper.setProgress(message);
        }
    }

    public void setProgress(int progress) {
        if (null != contentHelper) {
            contentHelper.setProgressText(progress);
        }
    }

    public void setCancelEnabled(boolean enabled) {
        if (null != contentHelper) {
            contentHelper.setCancelVisible(enabled);
        }
    }

    @Override
    public void onBackPressed() {
        if (null != contentHelper) {
            contentHelper.triggerIconClick(clickListener);
        }
    }
}
