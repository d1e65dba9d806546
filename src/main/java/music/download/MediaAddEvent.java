package music.download;

import android.net.Uri;

import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

/**
 * A media item added to the MV maker: the picked clip (uri, size, whether a letter frame is added) or the selected
 * album item that the maker's list adds.
 */
public class MediaAddEvent {
    public Uri uri;
    public int width;
    public int height;
    public boolean flag;
    public ImageSelectInfo media;
}
