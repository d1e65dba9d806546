/*
 * Feeds a RecyclerView from a list of PhotoAlbum entries, giving an entry a photo row when its
 * photoType is 1 and a space row otherwise. Through ItemProvider it also exposes items and the
 * cover view id to GestureItemTouchListener. The adapter holds the caller's list itself: addAlbums
 * appends into it, setAlbums swaps it, and both redraw the whole list through
 * notifyDataSetChanged. Positions index that list directly, so the view type, the holder chosen
 * and the album bound all come from the same entry.
 */
package app.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.recycler.GestureItemTouchListener;

import com.talriza.chat.data.bean.PhotoAlbum;

import java.util.List;

public class PhotoAlbumAdapter extends RecyclerView.Adapter implements GestureItemTouchListener.ItemProvider<PhotoAlbum> {

    private static final int VIEW_TYPE_PHOTO = 1;
    private static final int VIEW_TYPE_SPACE = 2;

    private Context context;
    /**
     * Every album reports this same array, so the cover image is the only child view offered to
     * the gesture listener.
     */
    private static final int imageIds[] = {R.id.album_cover_view};

    private List<PhotoAlbum> albums;

    public PhotoAlbumAdapter(Context context, List<PhotoAlbum> albums) {
        this.albums = albums;
        this.context = context;
    }

    @Override
    public int[] getChildIds(PhotoAlbum photoAlbum) {
        return imageIds;
    }

    @Override
    public PhotoAlbum getItem(int position) {
        return getAlbumAt(position);
    }


    /**
     * A bounds-checked lookup: any position outside 0..size-1, or an empty or null list, gives
     * null instead of throwing.
     */
    private PhotoAlbum getAlbumAt(int position) {
        int itemCount = getItemCount();
        if (itemCount <= 0 || position < 0 || position >= itemCount)
            return null;
        return albums.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        PhotoAlbum album = getAlbumAt(position);

        // -1 only arises for a position outside the list, and onCreateViewHolder has no holder for
        // it.
        if (album == null)
            return -1;

        return album.photoType == 1 ? VIEW_TYPE_PHOTO : VIEW_TYPE_SPACE;
    }

    public void addAlbums(List<PhotoAlbum> albums) {
        // With no list yet, nothing is appended, but the view is still told to refresh.
        if (this.albums != null) {
            this.albums.addAll(albums);
        }
        notifyDataSetChanged();
    }

    public String getLastCreateTime() {
        // Returns the last entry's createTime. A null list gives "0"; an empty list makes get(-1)
        // throw, which is caught and also gives "0".
        try {
            if (albums != null) {
                return albums.get(albums.size() - 1).createTime;
            }
        } catch (Exception ignore) {

        }
        return "0";
    }

    /**
     * True as soon as one entry has photoType 1, the type that gets a photo row; a list of only
     * space entries gives false.
     */
    public boolean hasImages() {
        if (this.albums == null)
            return false;

        int count = 0;
        for (PhotoAlbum album : albums) {
            if (album.photoType == 1) {
                count++;
            }
        }
        return count > 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // Each holder type gets the entry at the same position that getItemViewType used to choose
        // it.
        if (holder instanceof AlbumPhotoHolder) {
            ((AlbumPhotoHolder) holder).bind(albums.get(position), position, this);
        }
        if (holder instanceof AlbumSpaceHolder) {
            ((AlbumSpaceHolder) holder).bind(albums.get(position), position, this);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PHOTO) {
            return new AlbumPhotoHolder(context, LayoutInflater.from(context).inflate(R.layout.item_album_photo, parent, false));
        }
        if (viewType == VIEW_TYPE_SPACE) {
            return new AlbumSpaceHolder(context, LayoutInflater.from(context).inflate(R.layout.item_album_space, parent, false));
        }
        // Any view type other than the two known ones gets no holder.
        return null;
    }

    public void setAlbums(List<PhotoAlbum> albums) {
        this.albums = albums;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }


    public List<PhotoAlbum> getAlbums() {
        return albums;
    }
}
