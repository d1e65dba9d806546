/*
 * Shows timed text and sticker overlays on a video cover as ImageViews in a FrameLayout, and
 * returns the rendered result as a bitmap. initStickerView builds one view per TextEditorBean and
 * records it in stickerViews. updateTime then adds the views whose time range contains the given
 * time, removes the others, and swaps frame bitmaps for dynamic stickers. Both public calls are
 * posted to the UI thread. View sizes and positions come from the container's size at the moment
 * each view is created.
 */
package com.talriza.chat.camera.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils;
import com.talriza.chat.ui.customview.MyImageView;

import app.cache.ImageFileCache;
import app.cache.StickerCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 封面编辑序列帧贴纸容器
 * */
public class CoverStickerContainer extends FrameLayout {

    /**
     * Maps each bean to its one overlay view; a view stays here while it is detached, so
     * updateStickers can re-add it without rebuilding it.
     */
    private Map<TextEditorBean, ImageView> stickerViews;

    public CoverStickerContainer(Context context) {
        super(context);
        init();
    }

    public CoverStickerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        stickerViews = new HashMap<>();
        // Lets getCurrentBitmap return the composited overlays through getDrawingCache.
        setDrawingCacheEnabled(true);
    }

    public Bitmap getCurrentBitmap() {
        return getDrawingCache();
    }

    private void preloadSticker(String path) {
        ImageFileCache.getInstance().loadDirectory(path, null);
    }

    public void initStickerView(List<TextEditorBean> stickers) {
        // Posted so the work runs on the UI thread; createStickerView reads the container's
        // getWidth and getHeight at that moment, so views built before the container has a size
        // come out 0 by 0 pixels.
        post(() -> {
            addStickers(stickers);
        });
    }

    public void updateTime(long cur) {
        post(() -> {
            updateStickers(cur);
        });
    }

    /**
     * Builds a view for every item but adds none as a child; updateStickers attaches each one once
     * its time range is reached.
     */
    private void addStickers(List stickers) {
        Iterator<TextEditorBean> iter = stickers.iterator();
        while (iter.hasNext()) {
            TextEditorBean item = iter.next();
            if (item.isSticker()) {
                preloadSticker(item.getStickerPath());
            }
            createStickerView(item);
        }
    }

    private void updateStickers(long cur) {
        for (TextEditorBean editor : stickerViews.keySet()) {
            // The range is inclusive at both ends, so an item with start 1000 and end 2000 is
            // shown at both 1000 and 2000.
            if (editor.getStartTime() <= cur && editor.getEndTime() >= cur) {
                ImageView imageView = stickerViews.get(editor);
                if (imageView != null) {
                    if (indexOfChild(imageView) == -1) {
                        addView(imageView);
                    }
                } else {
                    imageView = createStickerView(editor);
                    addView(imageView);
                }

                if (editor.isDynamicSticker()) {
                    refreshDynamicSticker(cur, editor);
                }
            } else {
                ImageView view = stickerViews.get(editor);
                if (view != null && indexOfChild(view) != -1) {
                    removeView(view);
                }
            }
        }
    }

    /**
     * When the sticker directory has no frames, the view keeps the bitmap it already had.
     */
    private void refreshDynamicSticker(long cur, TextEditorBean editor) {
        ImageView imageView = stickerViews.get(editor);
        if (imageView == null) {
            imageView = createStickerView(editor);
        }
        String framePath = getStickerFramePath(cur, editor);
        if (framePath == null) {
            return;
        }
        imageView.setImageBitmap(ImageFileCache.getInstance().getBitmap(framePath));
    }

    private String getStickerFramePath(long cur, TextEditorBean editor) {
        String stickerPath = editor.getStickerPath();

        List<File> files = listStickerFiles(stickerPath);

        // Frames advance every 33.333332 ms, about 30 per second, and loop over the frame list.
        // For example, 500 ms after the start time gives idx 15, which is frame 5 of a 10-file
        // sticker. With no frame file in the directory, null is returned.
        if (files.isEmpty()) {
            return null;
        }
        int idx = (int) ((cur - editor.getStartTime()) / 33.333332f);
        int index = idx % files.size();
        File result = files.get(index);
        return result.getAbsolutePath();
    }

    private List<File> listStickerFiles(String dir) {
        File directory = new File(dir);
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, and that is
        // treated as a sticker with no frames.
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> result = Arrays.asList(files);
        List<File> r = new ArrayList<>(result);
        // Directories sort first, then names compare as plain strings, so 10.png sorts before
        // 2.png.
        Collections.sort(r, (f1, f2) -> compareFileOrder(f1, f2));
        Iterator<File> iter = r.iterator();
        while (iter.hasNext()) {
            File item = iter.next();
            // The file named by StickerCache.getStickerFileName is dropped from the frame list;
            // the break means only the first match is removed.
            if (item.getName().equals(StickerCache.getStickerFileName())) {
                iter.remove();
                break;
            }
        }
        return r;
    }

    private static int compareFileOrder(File f1, File f2) {
        if (f1.isDirectory() && f2.isFile()) {
            return -1;
        } else if (f1.isFile() && f2.isDirectory()) {
            return 1;
        }
        return f1.getName().compareTo(f2.getName());
    }

    private ImageView createStickerView(TextEditorBean editor) {
        ImageView imageView = new MyImageView(getContext());
        // Text items show their decoded text bitmap and sticker items show their first frame; if
        // neither loads, the view still gets its size, position and rotation.
        if (!editor.isSticker()) {
            if (!TextUtils.isEmpty(editor.getTextBitmapPath())) {
                Bitmap bitmap = BitmapFileUtils.decodeAndCompress(editor.getTextBitmapPath());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        } else {
            List<File> files = listStickerFiles(editor.getStickerPath());
            if (files.size() > 0) {
                imageView.setImageBitmap(ImageFileCache.getInstance().getBitmap(files.get(0).getAbsolutePath()));
            }
        }
        int[] widthAndHeight = computeStickerSize(editor);
        int[] leftAndTop = computeStickerMargins(editor, widthAndHeight);
        final FrameLayout.LayoutParams stickerLayoutParam = new FrameLayout.LayoutParams(widthAndHeight[0], widthAndHeight[1]);
        stickerLayoutParam.setMarginStart(leftAndTop[0]);
        stickerLayoutParam.topMargin = leftAndTop[1];
        imageView.setLayoutParams(stickerLayoutParam);
        imageView.setRotation(editor.getDegree());
        // A second call for the same bean replaces the earlier view in the map.
        stickerViews.put(editor, imageView);
        return imageView;
    }

    /**
     * 计算贴纸外边距。
     * */
    private int[] computeStickerMargins(TextEditorBean editor, int[] widthAndHeight) {
        // Centres the view on the bean's relative centre point; in a 1000 px wide container, a 200
        // px wide view centred at x 0.5 gets 500 - 100 = 400 px of start margin.
        int leftMargin = (int) (editor.getPercentCenterPoint().x * getWidth() - widthAndHeight[0] * 1.0f / 2);
        int topMargin = (int) (editor.getPercentCenterPoint().y * getHeight() - widthAndHeight[1] * 1.0f / 2);
        return new int[]{leftMargin, topMargin};
    }

    /**
     * 计算贴纸大小。
     * */
    private int[] computeStickerSize(TextEditorBean editor) {
        // Scale values are fractions of the container size, so scaleX 0.2 in a 1000 px wide
        // container gives a 200 px wide view.
        int fixedW = (int) (editor.getScaleX() * getWidth());
        int fixedH = (int) (editor.getScaleY() * getHeight());
        return new int[]{fixedW, fixedH};
    }
}
