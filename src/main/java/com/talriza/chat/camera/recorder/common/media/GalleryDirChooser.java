/*
 * Shows the media directory list in a full-width popup placed just under an anchor view, and keeps
 * the anchor's activated state in step with whether the popup is open. Clicks on the anchor go to
 * the MediaLoader, which decides when to call toggle. Picking a directory closes the popup and
 * then tells the loader to switch. The loader's directory-change events refresh the list on the UI
 * thread.
 */
package com.talriza.chat.camera.recorder.common.media;

import com.talriza.chat.camera.recorder.media.MediaDir;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;

public class GalleryDirChooser {
    private View anchor;
    private PopupWindow popup;
    private MediaDirAdapter dirAdapter;
    /**
     * True while the popup is shown; the dismiss listener resets it, which also covers closes
     * caused by outside touches.
     */
    private boolean expanded;

    public GalleryDirChooser(Context context, View anchor, ThumbnailGenerator thumbnailGenerator, MediaLoader loader) {
        this.anchor = anchor;
        View _content = View.inflate(context, R.layout.activity_image_fold_change, null);
        // The inflated layout's root must itself be a RecyclerView, or this cast fails.
        RecyclerView dirList = (RecyclerView) _content;
        dirAdapter = new MediaDirAdapter(thumbnailGenerator);
        dirList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        dirList.setAdapter(dirAdapter);
        dirAdapter.setDirs(loader.getDirs());
        popup = new PopupWindow(_content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
        // Touches outside close the popup, which runs the dismiss listener below.
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                expanded = false;
                if (GalleryDirChooser.this.anchor != null) {
                    GalleryDirChooser.this.anchor.setActivated(false);
                }
            }
        });
        if (anchor != null) {
            anchor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loader.onAnchorClicked();
                }
            });
        }
        loader.addDirChangeListener(new MediaLoader.DirChangeListener() {
            @Override
            public void onDirChanged(final MediaDir dir) {
                if (GalleryDirChooser.this.anchor != null) {
                    // Posted through the anchor so notifyDataSetChanged runs on the UI thread even
                    // when the loader reports from a background thread.
                    GalleryDirChooser.this.anchor.post(new Runnable() {
                        @Override
                        public void run() {
                            dirAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        });
        dirAdapter.setOnDirSelectListener(new MediaDirAdapter.DirSelectListener() {

            @Override
            public boolean onDirSelected(MediaDirAdapter adapter, int position) {
                MediaDir dir = adapter.getDir(position);
                // The popup is closed before the loader switches directory; MediaDirAdapter
                // ignores the returned value.
                toggle();
                loader.selectDir(dir);
                return false;
            }
        });
    }

    /**
     * Does nothing without an anchor. When the popup is open, this only dismisses it and leaves
     * the flag to the dismiss listener. When it is closed, the popup is shown at the anchor's
     * screen top plus its height; for example, top 200 and height 48 place it at y 248.
     */
    public void toggle() {
        if (anchor == null) {
            return;
        }

        if (expanded) {
            popup.dismiss();
            return;
        } else {
            int offset_y = 0;
            int pos[] = new int[2];
            anchor.getLocationOnScreen(pos);
            offset_y = pos[1];
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, offset_y + anchor.getHeight());
        }
        expanded = !expanded;
        anchor.setActivated(expanded);
    }

    /**
     * Passed through to the adapter, which applies it only to its first row.
     */
    public void setSelectedPosition(int positon) {
        dirAdapter.setSelectedPosition(positon);
    }
}
