/*
 * Holds a space-type row of the album list. It keeps the row's shadow view, and its bind changes
 * nothing, so the row shows exactly as its layout inflates.
 */
package app.album;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.data.bean.PhotoAlbum;

public class AlbumSpaceHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View shadowView;

    public AlbumSpaceHolder(Context c, View itemView) {
        super(itemView);
        this.context = c;
        this.shadowView = itemView.findViewById(R.id.item_album_space_shadow);
    }

    public void bind(PhotoAlbum album, int position, PhotoAlbumAdapter adapter) {
    }
}
