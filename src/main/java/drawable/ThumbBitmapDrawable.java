package drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A clip thumbnail frame of the editor's timeline; the bitmap belongs to the thumbnail cache, so the drawable never
 * recycles it.
 */
public class ThumbBitmapDrawable extends BitmapDrawable {

    public ThumbBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
