/*
 * Holds the one text view, found by id text, that a string list row displays.
 */
package adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;

public class TextHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.text);
    }
}
