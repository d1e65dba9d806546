/*
 * Holds an ImageView together with its ImageSelectInfo in two public fields set by the
 * constructor.
 */
package app.imagepick;

import android.widget.ImageView;

import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

public class SelectedImageItem {
    public ImageView imageView;
    public ImageSelectInfo selectInfo;

    public SelectedImageItem(ImageView imageView, ImageSelectInfo selectInfo){
        this.imageView = imageView;
        this.selectInfo = selectInfo;
    }
}
