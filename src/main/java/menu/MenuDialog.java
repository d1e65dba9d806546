/*
 * Shows a bottom-sheet list built in code: an optional grey title row, then one centred row per
 * option whose text and colour come from the option's resource ids. A tap on an option row closes
 * the sheet first and then reports that option to the listener. Call setItemListener before show,
 * because each click reads the listener that is set at that moment.
 */
package menu;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

/**
 * A bottom list dialog (the comment long-press menu): the title, then one row per option in its colour; a tap on a
 * row dismisses the dialog and reports the option to the listener.
 */
public class MenuDialog {

    /**
     * Receives the option whose row was tapped. The title row has no click handler, so it never
     * reaches this listener.
     */
    public interface ItemListener {
        void onMenuItemSelected(MenuOption item);
    }

    private final Activity activity;
    private final List<MenuOption> options;
    private final String title;
    private ItemListener itemListener;

    public MenuDialog(Activity activity, List<MenuOption> options, String title) {
        this.activity = activity;
        this.options = options;
        this.title = title;
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Does nothing when the activity is null or finishing, because a dialog cannot be attached to
     * a closing window.
     */
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // Converts 16 dp to pixels for the current display, and uses that value for all four sides
        // of every row.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                activity.getResources().getDisplayMetrics());
        // A null or empty title adds no title row, so the first option sits at the top of the
        // sheet.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = row(title, Color.GRAY, pad);
            list.addView(titleView);
        }
        // A null options list gives a sheet with only the title row, or an empty sheet if there is
        // no title.
        if (options != null) {
            for (MenuOption option : options) {
                TextView item = row(activity.getString(option.getTextRes()),
                        ContextCompat.getColor(activity, option.getColorRes()), pad);
                item.setOnClickListener(v -> {
                    // Dismisses the sheet before calling the listener, so the listener can open a
                    // new dialog or screen without the sheet left behind.
                    dialog.dismiss();
                    if (itemListener != null) {
                        itemListener.onMenuItemSelected(option);
                    }
                });
                list.addView(item);
            }
        }
        dialog.setContentView(list);
        dialog.show();
    }

    /**
     * Builds one row: centred 16 sp text in the given colour, padded on every side by pad pixels.
     */
    private TextView row(String text, int color, int pad) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
