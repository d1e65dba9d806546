/*
 * Shows stickers as smaller list items than StickerListAdapter, with a different row layout and an
 * icon radius taken from the x50 dimension. The icon comes straight from the sticker's icon field.
 */
package app.sticker5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.expose.camera.bean.Sticker;

public class SmallStickerListAdapter extends StickerListAdapter {

    public SmallStickerListAdapter() {
        super();
        iconRadius = VshowApplication.getInstance().getResources().getDimension(R.dimen.x50);
    }

    @Override
    protected String resolveIconUrl(Sticker sticker) {
        // Unlike the parent, this ignores sub-stickers and the entry URL. It returns an empty icon
        // string as it is instead of turning it into null.
        return sticker == null ? null : sticker.getIcon();
    }

    @Override
    public View createItemView(ViewGroup viewGroup, int type) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.sticker_item_new_1, viewGroup, false);
    }
}
